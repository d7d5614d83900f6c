import java.util.StringTokenizer;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * <p>Class <code>ColorTheme</code> creates a custom display color scheme. 
 * The color scheme is based on the values passed to the constructor
 * in a comma-delimited hex string.
 */
public class ColorTheme extends DefaultMetalTheme {
	
	private String themeID;

	private ColorUIResource primary1;
	
	private ColorUIResource primary2;
	
	private ColorUIResource primary3;
	
	private ColorUIResource secondary1;
	
	private ColorUIResource secondary2;
	
	private ColorUIResource secondary3;

	private ColorUIResource black;

	private ColorUIResource white;
	
	/**
	 * Create a Display Color Theme
	 * 
	 * @param themeIDStr Comma-delimited list of hex RGB values
	 * 
	 * The values are applied in order to primary1, primary2, primary3,
	 * secondary1, secondary2, secondary3, black and white. Missing values
	 * fall back to the default theme colors. Each color is made fully opaque.
	 */
	public ColorTheme(String themeIDStr) {
		
		themeID = themeIDStr;
		StringTokenizer tokenizer = null;
		
		// Tokens are taken in order, so a shorter list only sets the leading colors.
		tokenizer = new StringTokenizer(themeID, ",");
		
		if (tokenizer.hasMoreTokens()) {  
			
			// Parsed as base-16; a token that is not valid hex throws NumberFormatException out of
			// the constructor. OR-ing 0xFF000000 forces the alpha byte to opaque.
			primary1 = new ColorUIResource( Integer.parseInt(tokenizer.nextToken(), 16 ) | 0xFF000000);
			
		}
		
		if (tokenizer.hasMoreTokens()) {  
			primary2 = new ColorUIResource( Integer.parseInt(tokenizer.nextToken(), 16 ) | 0xFF000000);
		}
		
		if (tokenizer.hasMoreTokens()) {  
			primary3 = new ColorUIResource( Integer.parseInt(tokenizer.nextToken(), 16 ) | 0xFF000000 );  
		}
		
		if (tokenizer.hasMoreTokens()) {  
			secondary1 = new ColorUIResource( Integer.parseInt(tokenizer.nextToken(), 16 ) | 0xFF000000 );  
		}
		
		if (tokenizer.hasMoreTokens()) {  
			secondary2 = new ColorUIResource( Integer.parseInt(tokenizer.nextToken(), 16 ) | 0xFF000000 );  
		}
		
		if (tokenizer.hasMoreTokens()) {  
			secondary3 = new ColorUIResource( Integer.parseInt(tokenizer.nextToken(), 16 ) | 0xFF000000 );  
		}
		
		if (tokenizer.hasMoreTokens()) {  
			black = new ColorUIResource( Integer.parseInt(tokenizer.nextToken(), 16 ) | 0xFF000000 );  
		}
		
		if (tokenizer.hasMoreTokens()) {  
			white = new ColorUIResource( Integer.parseInt(tokenizer.nextToken(), 16 ) | 0xFF000000 );  
		}
		
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.plaf.metal.MetalTheme#getName()
	 */
	public String getName() {  
		
		// The raw constructor string doubles as the theme name.
		return themeID;
			
	}
	
	/**
	 * Each getter falls back to the Metal default when its token was absent.
	 */
	protected ColorUIResource getPrimary1() {
		
		if (primary1 == null) {
			return super.getPrimary1();
		}
		else {
			return primary1;
		}
		
	}
	
	protected ColorUIResource getPrimary2() {
	
		if (primary2 == null) {
			return super.getPrimary2();
		}
		else {
			return primary2;
		}
		
	}
	
	protected ColorUIResource getPrimary3() {
		
		if (primary3 == null) {
			return super.getPrimary3();
		}
		else {
			return primary3;
		}
		
	}
	
	protected ColorUIResource getSecondary1() {
		
		if (secondary1 == null) {
			return super.getSecondary1();
		}
		else {
			return secondary1;
		}
		
	}
	
	protected ColorUIResource getSecondary2() {
		
		if (secondary2 == null) {
			return super.getSecondary2();
		}
		else {
			return secondary2;
		}
		
	}
	
	protected ColorUIResource getSecondary3() {
		
		if (secondary3 == null) {
			return super.getSecondary3();
		}
		else {
			return secondary3;
		}
		
	}
	
	protected ColorUIResource getBlack() {
		
		if (black == null) {
			return super.getBlack();
		}
		else {
			return black;
		}
		
	}
	
	protected ColorUIResource getWhite() {
		
		if (white == null) {
			return super.getWhite();
		}
		else {
			return white;
		}
		
	}
	
}
