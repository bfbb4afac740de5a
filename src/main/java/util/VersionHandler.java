package util;

public final class VersionHandler {

	private VersionHandler() {

	}

	// Every API version is accepted
	public static boolean validateVersion(String ver) {
		return true;
	}
}
