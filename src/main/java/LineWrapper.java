import java.util.Vector;

public final class LineWrapper {
	/**
	 * Splits text into lines no wider than wrapWidth pixels in MainCanvas.font. It breaks at
	 * spaces, at newlines and before any character at or above 255.
	 */
	public static String[] wrap(String resource, int wrapWidth) {
		String str;
		if ((str = resource.trim()) == "") {
			return null;
		}

        // Starting index of the string slice we want to add to the line
		int startIndex = 0;
		
        // Index of the last possible break in the current line
		int breakIndex = startIndex;
		boolean isAscii;
		boolean isNewLine;
		Vector wrapped = new Vector();

		for (int currIndex = 0; currIndex < str.length(); currIndex++) {
			char c = str.charAt(currIndex);

			isAscii = (c < 255);
			isNewLine = (c == '\n');
			
			// If we encounter a character that can be used as a break
			// (spaces, newlines and non-ASCII characters), then update break position
			if ((c == ' ' && isAscii) || isNewLine || !isAscii) {
				breakIndex = currIndex;
			}
			
			// A break can be set if the position still isn't at the end of string
			if (currIndex < str.length() - 1) {
				// The width is measured up to and including the current character. The last
				// character skips this check and closes the final line whatever its width.
				if (MainCanvas.font.stringWidth(str.substring(startIndex, currIndex + 1)) > wrapWidth || isNewLine) {
					// The line is full or a newline was hit, so add the text up to the last break; a
					// line with no break in it is cut before the current character
					if (breakIndex <= startIndex) {
						breakIndex = currIndex;
					}
					wrapped.addElement(str.substring(startIndex, breakIndex));

					// Skip a space or newline at the break; other characters begin the next line
					startIndex = (str.charAt(breakIndex) == ' ' || str.charAt(breakIndex) == '\n') ? breakIndex + 1 : breakIndex;
				}
			} else {
				wrapped.addElement(str.substring(startIndex, str.length()));
			}
		}
		
		String[] wrappedStrings = new String[wrapped.size()];

		for (int i = 0; i < wrappedStrings.length; i++) {
			wrappedStrings[i] = wrapped.elementAt(i).toString();
		}
		return wrappedStrings;
	}
}
