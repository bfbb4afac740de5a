/*
 * Holds the API version string API_VER; the private constructor blocks instantiation.
 */
package main;

public final class Constants {

	public static final String API_VER = "2.13";

	private Constants() {

	}
}
