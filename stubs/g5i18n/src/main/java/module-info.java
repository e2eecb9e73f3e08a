/**
 * Stand-in for the platform's localisation module: message interfaces built from their annotations.
 */
module com.e1c.g5i18n {
	exports com.e1c.g5.i18n;
}
