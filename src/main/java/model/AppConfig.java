/*
 * Holds the configuration values the HTTP server sends.
 */
package model;

/**
 * The app configuration that the HTTP server hands out before the first login.
 */
public class AppConfig {
	public String name;
	public String appName;
}
