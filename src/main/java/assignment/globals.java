package assignment;

import logging.ConsoleLogger;
import logging.ILogger;

/**
 * Class that contains global fields accessible
 * from any class within the application.
 *
 */
public class globals {
	/**
	 * The application's logger.
	 */
	public static ILogger log=new ConsoleLogger();
	
	/**
	 * Protected so the holder is not created; all of its members are static.
	 */
	protected globals() {
	}
	
}
