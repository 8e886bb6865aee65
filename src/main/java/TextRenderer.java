/*
 * Draws text from bitmap font images and maps keys to strings from a loaded language table.
 * loadLanguage reads a count and then that many lines into lang, which also serves as the key
 * table for lookupString and translate. An entry that starts with "[" carries a packed header,
 * which decodeWord turns into position, alignment and a wrap flag for drawFormattedText; long text
 * is split by wrapText. drawGlyphs blits one font cell per character through a clip, with
 * backslash escapes picking symbol cells, and measureText sums the same per-character widths.
 * setGraphics has to run before layout, because the screen size it reads drives clip resets and
 * wrapping.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TextRenderer {

    // font specific variables
    private static Graphics g;

    private static Canvas canvas;

    /**
     * The drawing methods pick this image when their type argument is 1 and fontImage2 for any
     * other value.
     */
    private static Image fontImage1 = null;

    private static Image fontImage2 = null;

    private boolean flag = false;

    // spacing compression values for each character
    public static byte[] cbLetterSpacing = {

            5, 4, // space, !
            0, 0, 1, -2, -1, 2, 2, 2, // "#$%&'()
            5, 0, 3, 1, 3, 2, 1, 2, // *+,-./01
            1, 1, 0, 1, 1, 1, 1, 1, // 23456789
            4, 5, 5, 5, 5, 0, -2, -1, // :;<=>?@A
            0, -1, -1, 0, 0, -1, -1, 2, // BCDEFGHI
            1, -1, 1, -2, -1, -2, 0, -3, // JKLMNOPQ
            -1, 0, 0, -1, 0, -2, 0, 0, // RSTUVWXY
            -1, 2, 2, 2, 1, 1, 0, 0, // Z[\]^_`a
            0, 0, 0, 2, 0, 0, 4, 2, // bcdefghi
            0, 4, -2, 0, 0, 0, 0, 2, // jklmnopq
            0, 2, 0, 0, -2, 0, 0, 0, // rstuvwxy
            0, 0, 2, 5, 5, 5, 1, -2, // z{|}~
            1, 2, 0, 4, 0, 2, -2, -2,
            5, 5, 5, 5, 5, 5
    };

    // x and y dimensions of the font glyphs
    public static int cTextWidth = 8;

    /**
     * Font cell size in pixels, used to locate glyphs in the font image and for advance widths,
     * line spacing and the characters-per-line count when wrapping.
     */
    public static int cTextHeight = 9;

    // screen dimensions
    public static int cScreenHeight = 0;

    /**
     * Zero until setGraphics runs; drawGlyphs resets the clip to this size, and drawFormattedText
     * wraps against the width.
     */
    public static int cScreenWidth = 0;

    // localized strings loaded from the language file
    private static String lang[] = null;

    // lookup keys matching the localized strings
    private static String locStr[] = null;

    private int negativeLeadingFix = 0;

    /**
     * Shared by drawGlyphs and measureText, where 1 means the previous character was a backslash.
     * Both reset it to 0 on entry, so a trailing backslash in one string does not carry into the
     * next.
     */
    private static byte escapemode = 0;

    public final static String language[] = {

            "ENGLISH", "ITALIAN", "SPANISH", "CZECH", "FRENCH", "GERMAN"
    };

    /**
     * Entries may hold drawGlyphs escapes: in the last one, backslash-tilde draws the '~' symbol
     * cell, and because escaped symbols do not advance the pen, the following 'A' is drawn in the
     * same cell position.
     */
    public final static String menuLabel[] = {

            "SELECT", // EN
            "SELEZIONA", // IT
            "SELECCIONAR", // ES
            "VYBRAT", // CZ
            "CHOISIR", // FR
            "AUSW\\~AHLEN" // DE
    };

    private static byte safeSpacePending = -1;

    /** Set the screen graphics */
    public static void setGraphics(Graphics gr, Canvas cn) {
        // The screen size is read only here, so this has to be called before any wrapping or
        // drawing.
        g = gr;
        canvas = cn;
        cScreenHeight = canvas.getHeight();
        cScreenWidth = canvas.getWidth();
    }

    /** Set the font images */
    public static void setFontImages(Image fImage1, Image fImage2) {
        fontImage1 = fImage1;
        fontImage2 = fImage2;
    }

    public static int countChar(String sourceString, char toCount) {
        int total = 0;
        for (int i = 0; i < sourceString.length(); i++) {

            if (sourceString.charAt(i) == toCount)
                total++;
        }
        return total;
    }

    /**
     * Builds the result left to right from the text before each match plus replace, then appends
     * whatever follows the last match; when there is no match, the whole source comes back.
     */
    public static String replaceAll(String source, String searchfor, String replace) {
        int startIndex = source.indexOf(searchfor, 0);
        int count = 0;
        int idx = 0;
        String retString = "";
        while (startIndex < source.length() && startIndex > -1) {

            retString += source.substring(idx, startIndex);
            retString += replace;
            idx = startIndex + searchfor.length();
            startIndex = source.indexOf(searchfor, idx);
            count++;
        }
        retString += source.substring(idx);
        return retString;
    }

    /**
     * Splits text into lines of about lineLength characters, breaking at spaces and at
     * line breaks. Literal "\n" sequences are turned into line breaks first.
     * 
     * @param source text to be wrapped
     * @param lineLength desired number of characters per line
     * @return the wrapped lines
     */
    public static String[] wrapText(String source, int lineLength) {
        // Example: "ab cd" with lineLength 3 gives "ab" and then "cd", because the word " cd"
        // pushes the line past 3 characters, so the line is emitted at the space and "cd" is read
        // again.
        int idx = 0, wordSize = 0, index = 0, lineCount = 0;
        int lineHeight = cTextHeight + 2;

        String word = new String(), newString = new String();

        // Turns the two-character backslash-n sequence, as written in language text, into a real
        // line break, so both kinds of break split lines below.
        source = replaceAll(source, "\\n", "\n");

        // The array size is an estimate from the length, the line length and the number of breaks.
        // Every slot starts as " ", but only the first lineCount slots are copied out.
        String line[] = new String[(source.length() / lineLength) + (lineLength / 2) + countChar(source, '\n')];

        for (int f = 0; f < line.length; f++) {
            line[f] = new String(" ");
        }

        while (index < source.length()) {

            char theChar = source.charAt(index);
            // wordSize counts characters since the last line start, spaces included. When it
            // passes lineLength, the line built so far is emitted and index rewinds to just after
            // the last space, so the overflowing word is read again onto the new line.
            if (wordSize > lineLength && !newString.equals("")) { // the current line is too long

                // go back to the previous space
                index = idx + 1;
                line[lineCount] = newString;
                lineCount++;
                wordSize = 0;
                newString = "";
                word = "";

                continue;
            } else if (theChar == ' ') {
                // At a space, the finished word joins the line and idx records the space's
                // position. The space itself then begins the next word, so a rewind starting at
                // idx + 1 drops it from the new line.
                newString += word;
                idx = index;
                word = "";
            }

            // Both '\r' and '\n' end the line, but only '\n' moves idx past the break, so a later
            // rewind lands after it.
            if (theChar == '\n' || theChar == '\r') {
                if (theChar == '\r') {
                    line[lineCount] = newString + word;
                    lineCount++;
                    wordSize = 0;
                    newString = "";
                    word = "";
                } else if (theChar == '\n') {
                    line[lineCount] = newString + word;
                    idx = index + 1;
                    lineCount++;
                    wordSize = 0;
                    newString = "";
                    word = "";
                }
            } else {
                word = word + theChar;
                wordSize++;
            }

            index++;
        }

        // The last partial line is always emitted, so an empty source still yields one empty line.
        line[lineCount] = newString + word;
        lineCount++;

        String[] finalString = new String[lineCount];

        for (int f = 0; f < finalString.length; f++) {
            finalString[f] = line[f];
        }

        return finalString;
    }

    /** Draw text in the game's font */
    public static void drawFontText(String text, int x, int y, int type, Graphics g) {

        if (type == 1) {
            drawGlyphs(fontImage1, x, y, text, g, true);
        } else {
            drawGlyphs(fontImage2, x, y, text, g, true);
        }
    }

    /**
     * Loads all the language translations from a specific language file
     * 
     * @param filename the resource name of the file/resource where the language file is
     *        stored
     */
    public static void loadLanguage(String filename) throws Exception {

        // The resource name is resolved relative to this class.
        InputStream input = Class.forName("TextRenderer").getResourceAsStream(filename);
        DataInputStream languagestream = new DataInputStream(input);
        try {
            // The first line is the number of strings. A non-numeric line makes parseInt throw out
            // of this method, and the finally block still closes the stream.
            int nStrings = Integer.parseInt(readLine(languagestream));
            lang = new String[nStrings];
            for (int i = 0; i < lang.length; i++) {

                try {

                    lang[i] = readLine(languagestream);
                } catch (Exception err) {
                    System.out.println("Read Language Data Exception: " + err.toString());
                }
            }
            // The loaded strings are also the lookup keys: a key that starts with "[" is found by
            // its text and gives the string with its layout header.
            locStr = lang;
        } finally {
            languagestream.close();
        }
    } // END LANGUAGE LOAD

    /**
     * Reads bytes, each taken as one char from 0 to 255, up to '\n'. A read error such as end of
     * stream also ends the line, so past the end it returns an empty string; trim drops a trailing
     * '\r' and surrounding spaces.
     */
    public static String readLine(DataInputStream stream) {

        char c = '\n';
        String line = "";
        while (true) {
            try {
                c = (char) (stream.readByte() & 0xFF);
            } catch (Exception err) {
                System.out.println("err: " + err.toString());
                // end of stream also ends the line
                c = '\n';
            }

            if (c == '\n') {
                break;
            }
            line += c;
        }
        return line.trim();
    }

    /**
     * When the entry found has a "[" header, the header's position replaces x and y: the original
     * key goes to drawFormattedText, which looks it up again and decodes the header.
     */
    public static void drawLocalizedText(String str, int x, int y, Graphics g, int type) {

        String localizedString = lookupString(str, true);
        if (localizedString.startsWith("[")) {

            drawFormattedText(str, g, type);
        } else {

            if (type == 1) {

                drawGlyphs(fontImage1, x, y, localizedString, g, true);
            } else {

                drawGlyphs(fontImage2, x, y, localizedString, g, true);
            }
        }
    }

    public static void drawFormattedText(String unprocessedString, Graphics g, int type) {

        // A header entry is "[", then four characters that decodeWord packs into one int, then one
        // more character, with the text starting at index 6.
        String newString = lookupString(unprocessedString, true);
        // now draw formatted text
        if (newString.startsWith("[")) {

            int value = decodeWord(newString.substring(1));
            // The top 12 bits give x through a signed shift, bits 8 to 19 give y, bit 5 is the
            // wrap flag and bits 6 to 7 the alignment. For example, 0x0780A000 gives x 120, y 160,
            // centred and no wrap.
            int x = value >> 20;
            int y = (value >> 8) & 0xFFF;
            boolean wrap = ((value & 0x20) == 0x20);
            byte hAlignFlags = (byte) ((value & 0xC0) >> 6);
            String text = newString.substring(6);

            int textWidth = TextRenderer.measureText(text);

            // 0 centres the text on x, 2 right-aligns it on x, and 1 or 3 keep x as the left edge.
            switch (hAlignFlags) {
                case 0: // centered
                    x -= textWidth / 2;
                    break;

                case 2: // right aligned
                    x -= textWidth;
                    break;

                default:
                    break;
            }

            if (wrap == true) {

                // With the 9-pixel font this is (9 + 1) / 4 = 2, so wrapped lines step down 11
                // pixels.
                int ySpacing = TextRenderer.cTextHeight + TextRenderer.cTextHeight % 4;
                ySpacing /= 4;

                // Wrapping happens only when the text would cross the right screen edge; otherwise
                // it is drawn on one line.
                if (x + textWidth > TextRenderer.cScreenWidth) {

                    // Text centred wider than the screen is wrapped from its left edge, and at
                    // least one character goes on each line.
                    if (x < 0) {
                        x = 0;
                    }
                    // For example, a screen 176 wide with x at 16 gives (176 - 16) / 8 = 20
                    // characters per line.
                    int maxCharCount = TextRenderer.cScreenWidth - x;
                    maxCharCount /= TextRenderer.cTextWidth;
                    if (maxCharCount < 1) {
                        maxCharCount = 1;
                    }

                    String finalText[] = TextRenderer.wrapText(text, maxCharCount);

                    // Every wrapped line is drawn.
                    int indexCount = finalText.length;

                    for (int i = 0; i < indexCount; i++) {
                        if (type == 1) {
                            drawGlyphs(fontImage1, x, y + i * (TextRenderer.cTextHeight + ySpacing), finalText[i],
                                    g, true);
                        } else {
                            drawGlyphs(fontImage2, x, y + i * (TextRenderer.cTextHeight + ySpacing), finalText[i],
                                    g, true);
                        }
                    }
                } else {

                    if (type == 1) {
                        drawGlyphs(fontImage1, x, y, text, g, true);
                    } else {
                        drawGlyphs(fontImage2, x, y, text, g, true);
                    }
                }
            } else {

                if (type == 1) {
                    drawGlyphs(fontImage1, x, y, text, g, true);
                } else {
                    drawGlyphs(fontImage2, x, y, text, g, true);
                }
            }
        } else {

            // An entry without a header is drawn at the top-left corner.
            if (type == 1) {
                drawGlyphs(fontImage1, 0, 0, newString, g, true);
            } else {
                drawGlyphs(fontImage2, 0, 0, newString, g, true);
            }
        }
    }

    /**
     * Draw some text. The font image holds the glyphs in columns of cells of
     * cTextWidth x cTextHeight pixels. A backslash starts an escape for a special symbol.
     * 
     * @param strFontImage image of the font
     * @param sX x position of the text
     * @param sY y position of the text
     * @param str the text to draw
     * @param g2d the graphics context
     * @param bShadow not used
     */
    public static void drawGlyphs(Image strFontImage, int sX, int sY, String str, Graphics g2d, boolean bShadow) {
        try {

            // nMaxRowsPerPage is the number of cells in one column of the font image, which the
            // cell lookup below depends on.
            int nCharInc = 0, nLineInc = 0, nMaxCharsPerRow = strFontImage.getWidth() / cTextWidth,
                    nMaxRowsPerPage = strFontImage.getHeight() / cTextHeight, xCoord = sX, yCoord = sY;
            int strLength = str.length();

            escapemode = 0;

            int charIndex = 0, offsetx = 0, offsety = 0;

            for (int x = 0; x < strLength; x++) {

                offsetx = 0;
                offsety = 0;
                charIndex = 0;

                char testChar = str.charAt(x);
                // A backslash after a backslash draws cell 60, the plain backslash glyph, and
                // advances normally.
                if (testChar == '\\' && escapemode == 1) {

                    charIndex = testChar - 32; // escaped backslash
                    escapemode = 0;
                } else if (escapemode == 1) {

                    // Escaped symbols map to cells 97 to 106 with small nudges. The offsets are
                    // subtracted from the pen position, so a positive offsetx moves the glyph left
                    // and a positive offsety moves it up.
                    symbfix: {

                        switch (testChar) {

                            case ';':
                                charIndex = 100;
                                break;
                            case '>':
                                charIndex = 103;
                                break;
                            case '*':
                                charIndex = 104;
                                offsetx = -1;
                                break;
                            case '~':
                                charIndex = 106;
                                offsetx = 1;
                                break;

                            case '#':
                                charIndex = 97;
                                break;
                            case '%':
                                charIndex = 99;
                                offsetx = +TextRenderer.cTextWidth / 3;
                                break;
                            case '$':
                                charIndex = 98;
                                break;

                            case '=':
                                charIndex = 102;
                                offsetx -= TextRenderer.cTextWidth / 4;
                                break;

                            // Drawn 2 pixels left and a full cell above the pen.
                            case '<':
                                charIndex = 101;
                                offsetx += TextRenderer.cTextWidth / 4;
                                offsety += TextRenderer.cTextHeight;
                                break;

                            case '}':
                                charIndex = 105;
                                break;

                        } // switch

                        // For these marks the vertical shift depends on the next character: before
                        // A to Z the mark is raised a full cell, before a to z the cell height
                        // minus 2, and at the end of the string minus 1. ';' instead moves 3 down
                        // and 2 left.
                        if (charIndex == 97 || charIndex == 98 || charIndex == 99 || charIndex == 27 || charIndex == 28
                                || charIndex == 100 || charIndex == 105 || charIndex == 104 || charIndex == 106) {

                            if (testChar == ';') {
                                offsety -= TextRenderer.cTextHeight / 2 - 1;
                                offsetx += TextRenderer.cTextWidth / 4;
                            } else if (testChar == '<') {

                                offsety += TextRenderer.cTextHeight - 1;
                            } else {

                                if (x < str.length() - 1) {
                                    if (str.charAt(x + 1) > '@' && str.charAt(x + 1) < '[') {

                                        offsety += TextRenderer.cTextHeight - 0;
                                    } else if ((str.charAt(x + 1) >= 'a' && str.charAt(x + 1) < '{')) {

                                        offsety += TextRenderer.cTextHeight - 2;
                                    }
                                } else {

                                    offsety += TextRenderer.cTextHeight - 1;
                                }
                            }
                        } else if (testChar == '=' || testChar == '>') {

                            offsety += TextRenderer.cTextHeight / 2 - 6;
                            escapemode = 0;
                        }

                        break symbfix;
                    } // symbfix
                } else if (escapemode == 0) {

                    if (testChar == '\\') {

                        escapemode = 1;
                        continue;
                    }

                    charIndex = str.charAt(x) - 32;
                    // Cells 71, 74, 80, 81 and 89 are 'g', 'j', 'p', 'q' and 'y'. -9 / 4 is -2 in
                    // integer division, so these glyphs draw 2 pixels lower.
                    if (charIndex == 71 || charIndex == 74 || charIndex == 80 || charIndex == 81 || charIndex == 89) {

                        offsety += -TextRenderer.cTextHeight / 4;
                    }
                }

                // From cell 65 on, indices shift down by one, so 'b' (66) uses cell 65 and '~'
                // (106) uses cell 105; measureText applies the same shift to lowercase letters.
                if (charIndex >= 65)
                    charIndex--;

                int drawX = xCoord, drawY = yCoord;

                int chY = strFontImage.getHeight();

                chY /= TextRenderer.cTextHeight;
                chY *= TextRenderer.cTextHeight;

                nCharInc = ((charIndex * TextRenderer.cTextHeight) / (chY)) * TextRenderer.cTextWidth;
                nLineInc = (charIndex * TextRenderer.cTextHeight) % (chY);

                // glyphs are stacked in columns of nMaxRowsPerPage cells
                int rtX = charIndex / nMaxRowsPerPage;
                rtX *= TextRenderer.cTextWidth;

                int rtY = charIndex % nMaxRowsPerPage;
                rtY *= TextRenderer.cTextHeight;

                drawX -= rtX;
                drawY -= rtY;

                // The one-cell clip keeps neighbouring glyphs in the image from showing.
                g2d.setClip(xCoord - offsetx, yCoord - offsety, cTextWidth, cTextHeight);

                g2d.drawImage(strFontImage, drawX - offsetx, drawY - offsety, Graphics.TOP | Graphics.LEFT);

                // After an escaped mark escapemode is still 1, so the pen stays and the next
                // character overlays the mark. Otherwise the pen advances by cTextWidth minus the
                // spacing entry: 3 pixels for space (8 - 5) and 9 for 'A' (8 - (-1)).
                switch (escapemode) {
                    case 0:
                        xCoord += TextRenderer.cTextWidth - TextRenderer.cbLetterSpacing[charIndex];
                        break;

                    case 1:
                        escapemode = 0;
                        break;
                }

            }

            // The clip is restored to the full screen, here and after an exception.
            g2d.setClip(0, 0, cScreenWidth, cScreenHeight);
        } catch (Exception e) {

            // Any exception stops drawing the rest of the string.
            System.out.println("EFont::paintString :- " + e.toString());
            g2d.setClip(0, 0, cScreenWidth, cScreenHeight);
        }

        return;

    }

    /**
     * Measure the length of a string in the game font.
     * 
     * @param str the string to be measured
     */
    public static int measureText(String str) {

        // Example: "Ab" measures 9 for 'A' plus 8 - cbLetterSpacing[65] = 8 for 'b', giving 17.
        int strLength = str.length(), currentLength = 0;

        escapemode = 0;

        // Escaped symbols add no width, matching drawGlyphs, which does not advance after them,
        // but for = and >, which it advances past by their own glyph's width.
        for (int i = 0; i < strLength; i++) {

            if (str.charAt(i) == '\\' && escapemode == 1) {

                escapemode = 0;
            } else if ((str.charAt(i) == '#' || str.charAt(i) == '*' || str.charAt(i) == '%' || str.charAt(i) == '}'
                    || str.charAt(i) == '~' || str.charAt(i) == '$' || str.charAt(i) == ';' || str.charAt(i) == '<')
                    && escapemode == 1) {

                escapemode = 0;
                continue;
            } else if ((str.charAt(i) == '=' || str.charAt(i) == '>') && escapemode == 1) {

                escapemode = 0;
                currentLength += TextRenderer.cTextWidth
                        - TextRenderer.cbLetterSpacing[(str.charAt(i) == '=' ? 102 : 103) - 1];
                continue;
            } else if (str.charAt(i) == '\\') {

                escapemode = 1;
                continue;
            } else
                escapemode = 0;

            // Lowercase letters use one index lower, matching the cell shift in drawGlyphs.
            if (str.charAt(i) >= 'a') {

                currentLength += TextRenderer.cTextWidth
                        - TextRenderer.cbLetterSpacing[str.charAt(i) - 32 - 1];
            } else {

                currentLength += TextRenderer.cTextWidth
                        - TextRenderer.cbLetterSpacing[str.charAt(i) - 32];
            }
        }

        return currentLength;
    } // measureText

    /**
     * An index at or past the number of loaded strings gives "".
     */
    public static String getString(int i) {
        if (i >= lang.length)
            return "";
        return lang[i];
    } // getString

    /**
     * Before any language is loaded this returns "", whereas lookupString returns the key.
     * Otherwise it matches exactly and returns an unmatched key unchanged.
     */
    public static String translate(String s) {
        if (locStr == null)
            return "";
        for (int i = 0; i < locStr.length; i++) {
            if (s.equals(locStr[i]))
                return lang[i];
        }
        return s;
    }

    public static String lookupString(String s, boolean useBrackets) {
        if (locStr == null) {

            return s;
        }
        // With brackets, a header entry matches on its text after the 6-character header, and the
        // whole entry, header included, is returned for drawFormattedText to decode.
        if (useBrackets) {
            for (int i = 0; i < locStr.length; i++) {

                if (locStr[i].startsWith("[")) {

                    if (s.equals(locStr[i].substring(6))) {
                        return lang[i];
                    }
                } else {
                    if (s.equals(locStr[i])) {
                        return lang[i];
                    }
                }
            }
        } else {

            for (int i = 0; i < locStr.length; i++) {

                if (s.equals(locStr[i])) {

                    return lang[i];
                }
            }
        }
        return s;
    }

    /**
     * Packs the low byte of the first four characters big-endian, e.g. characters with codes 1, 2,
     * 3, 4 give 0x01020304.
     */
    public static int decodeWord(String s) {

        int returnInt = 0;

        // Fewer than four characters give 0, which drawFormattedText reads as position 0,0,
        // centred and not wrapped.
        if (s.length() >= 4) {
            for (int i = 0; i < 4; i++) {

                returnInt = returnInt | ((s.charAt(i) & 0xFF) << ((3 - i) * 8));
            }
        }

        return returnInt;
    }

}
