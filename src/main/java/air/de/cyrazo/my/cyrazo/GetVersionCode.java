/*
 * Prints a fixed version string to standard output when run.
 */
package air.de.cyrazo.my.cyrazo;

public class GetVersionCode {
	
	public static void main(String[] args) {
		System.out.println("1.3.6");
		
	}
	
}
