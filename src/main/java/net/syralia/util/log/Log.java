package net.syralia.util.log;

/**
 * Schreibe Meldungen auf die Standardausgabe.
 *
 */

public class Log {

	/**
	 * Log the specified message as one entry, marked with the class name of its source.
	 *
	 * @param source The object that logs the message
	 * @param msg The message to be logged
	 */
	public static void log(Object source, String msg) {
		// Prints the runtime class, so subclasses log under their own name; a null source throws.
		System.out.println("[" + source.getClass().getName() + "] " + msg);
	}

}
