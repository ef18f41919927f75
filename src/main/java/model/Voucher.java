/*
 * Holds a voucher account's id and code.
 */
package model;

/**
 * A voucher account of the user, known by its id or by the code printed on the voucher.
 */
public class Voucher {
	public String id;
	public String code;
}
