/*
 * Describes an extra that can go with an order, with a hidden flag.
 */
package model;

/**
 * An extra the customer can ask for with an order (a child seat, a pet...). A hidden option is
 * sent with the order but not offered in the lists.
 */
public class Option {
	public int id;
	public String code;
	public String name;
	public boolean hidden;
}
