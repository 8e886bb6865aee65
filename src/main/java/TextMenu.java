import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text-based menu component with selection, scrolling animations, and optional background.
 * Supports two display modes: static (mode 0) and scrolling (mode 1).
 */
public class TextMenu {

	/** Menu item labels */
	String[] items = null;
	/** Optional subtext for each item */
	String[] subtexts = null;
	/** Currently selected item index */
	int selectedIndex = 0;
	/** Text drawn at the bottom left */
	String leftText = "";
	/** Text drawn at the bottom right */
	String rightText = "";

	/** Background image (null for no background) */
	Image background = null;

	/** Vertical spacing between menu items in pixels */
	static int spacing = 6;

	/** Menu title displayed above items */
	String title = "";

	/** Y offset of the menu area */
	int startY = 0;
	/** X offset of the menu area */
	int startX = 0;
	/** Menu area width (0 = taken from the clip on first paint) */
	int width = 0;
	/** Menu area height (0 = taken from the clip on first paint) */
	int height = 0;
	/** Unused */
	int padding = 0;

	/** Display mode: 0 = static list, 1 = scrolling selected item */
	int mode = 0;

	/** Whether a scroll animation is currently in progress */
	boolean scrolling = false;
	/** Scroll direction: true = text moves right (previous selected), false = text moves left (next selected) */
	boolean scrollRight = false;
	/** Current horizontal scroll offset in pixels */
	int scrollOffset = 0;

	/** Unused */
	int alignment = 0;

	/** Off-screen buffer for scrolling mode rendering */
	Image buffer = null;
	/** Graphics context of the buffer */
	Graphics bufferGraphics = null;
	/** Pixel array for scrolling mode compositing */
	int[] pixels = null;

	/**
	 * Creates a new TextMenu with the given items, background, and texts.
	 * @param items array of menu item labels
	 * @param background optional background image (null for transparent)
	 * @param leftText text displayed at the bottom left
	 * @param rightText text displayed at the bottom right
	 */
	public TextMenu(String[] items, Image background, String leftText,
			String rightText) {

		this.items = items;
		this.background = background;
		this.leftText = leftText;
		this.rightText = rightText;

	}

	/**
	 * Resets the menu with new items, background, and texts.
	 * Also resets all bounds and display settings to defaults.
	 */
	public void reset(String[] items, Image background, String leftText,
			String rightText) {

		this.items = items;
		this.background = background;

		selectedIndex = 0;

		this.leftText = leftText;
		this.rightText = rightText;

		title = "";
		startY = 0;
		startX = 0;
		width = 0;
		height = 0;
		mode = 0;
		scrolling = false;

	}

	/**
	 * Sets the bounding area for the menu.
	 */
	public void setBounds(int x, int y, int w, int h) {

		startX = x;
		startY = y;
		width = w;
		height = h;

	}

	/**
	 * Renders the menu to the given graphics context.
	 * Handles both static list (mode 0) and scrolling (mode 1) display modes.
	 * Also renders left and right texts if set.
	 * @param g the graphics context to render to
	 */
	public void paint(Graphics g) {
		String text = "";
		String nextTranslatedText;
		String previousTranslatedText;
		int _w;
		int h = 0;
		int y = 0;

		// Mode 0 centres the whole list vertically in the menu height, clamped to 0 when the items
		// do not fit.
		if (mode == 0) {
			// A zero width or height is filled from the clip on first paint and kept, so later
			// clip changes do not resize the menu.
			if (width == 0) {
				width = g.getClipWidth();
			}
			int w = width;
			if (height == 0) {
				height = g.getClipHeight();
			}
			h = height;

			int x = 0;

			// Example: height 200, 4 items, glyphHeight 10, spacing 6 gives y = (200 - 4*16)/2 =
			// 68.
			y = (h - (items.length * (TextRenderer.cTextHeight + spacing))) / 2;
			if (y < 0) {
				y = 0;
			}
			// A non-empty title takes one row above the items, so the list is pushed down by one
			// row.
			if (!title.equals("")) {
				y += TextRenderer.cTextHeight + spacing;

			}
			y += startY;

			String translatedText;

			if (background != null) {
				g.drawImage(background, 0, 0, 0);
			}

			// A blank translation of the title falls back to the raw title text.
			translatedText = TextRenderer.translate(title);
			if (translatedText.trim().equals("")) {
				translatedText = title;
			}
			TextRenderer.drawFontText(translatedText,
					(w - TextRenderer
							.measureText(translatedText)) / 2, y
							- (TextRenderer.cTextHeight + spacing + spacing),
					1, g);

			for (int i = 0; i < items.length; i++) {
				String translatedLocalizedText = TextRenderer
						.translate(items[i]);
				// A blank translation falls back to the untranslated label.
				if (translatedLocalizedText.trim().equals("")) {
					translatedLocalizedText = items[i];
				}
				// Subtexts must be as long as items when set; each non-empty translated subtext is
				// added after two spaces.
				if (subtexts != null && subtexts[i] != null
						&& !subtexts[i].equals("")
						&& !TextRenderer.translate(subtexts[i]).equals("")) {
					translatedLocalizedText = translatedLocalizedText + "  "
							+ TextRenderer.translate(subtexts[i]);
				}
				// The selected item is drawn four times in font 1, offset one pixel left, right,
				// down and up, before the font 2 draw on top.
				if (selectedIndex == i) {
					// Outline in font 1, then the text itself in font 2
					TextRenderer.drawFontText(
							translatedLocalizedText,
							startX
									+ (w - TextRenderer
											.measureText(translatedLocalizedText))
									/ 2 - 1,
							y + (TextRenderer.cTextHeight + spacing) * i,
							1, g);

					TextRenderer.drawFontText(
							translatedLocalizedText,
							startX
									+ (w - TextRenderer
											.measureText(translatedLocalizedText))
									/ 2 + 1,
							y + (TextRenderer.cTextHeight + spacing) * i,
							1, g);

					TextRenderer.drawFontText(
							translatedLocalizedText,
							startX
									+ (w - TextRenderer
											.measureText(translatedLocalizedText))
									/ 2,
							y + 1 + (TextRenderer.cTextHeight + spacing)
									* i, 1, g);

					TextRenderer.drawFontText(
							translatedLocalizedText,
							startX
									+ (w - TextRenderer
											.measureText(translatedLocalizedText))
									/ 2,
							y - 1 + (TextRenderer.cTextHeight + spacing)
									* i, 1, g);

					TextRenderer.drawFontText(
							translatedLocalizedText,
							startX
									+ (w - TextRenderer
											.measureText(translatedLocalizedText))
									/ 2,
							y + (TextRenderer.cTextHeight + spacing) * i,
							2, g);

				} else {
					TextRenderer.drawFontText(translatedLocalizedText, startX
							+ (w - TextRenderer
									.measureText(translatedLocalizedText)) / 2,
							y + (TextRenderer.cTextHeight + spacing) * i,
							1, g);

				}

			}

		} else if (mode == 1) {

			int startx = 0;
			if (width == 0) {
				width = g.getClipWidth();
			}
			_w = width;
			if (height == 0) {
				height = g.getClipHeight();
			}
			h = height;

			int x;
			int startY;

			// The buffer and pixel array are sized from the width and height, and made again when
			// the bounds change.
			if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
				pixels = new int[width * height];
				PoolGame.log("" + (buffer == null));
				buffer = Image.createImage(width, height);
				bufferGraphics = buffer.getGraphics();

			}
			// The pixel array is cleared to 0 and blitted into the buffer, wiping the previous
			// frame's text.
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = 0;
			}

			bufferGraphics.drawRGB(pixels, 0, width, 0, 0, width, height, false);

			// Mode 1 centres a single row, not the whole list.
			y = (h - (TextRenderer.cTextHeight + spacing)) / 2;
			if (y < 0) {
				y = 0;
			}
			if (!title.equals("")) {
				y += TextRenderer.cTextHeight + spacing;

			}
			// The local startY hides the field here; the title and the final blit use the field's
			// value.
			startY = this.startY;

			String translatedText = "";

			if (background != null) {
				g.drawImage(background, 0, 0, 0);
			}
			translatedText = TextRenderer.translate(title);
			if (translatedText.trim().equals("")) {
				translatedText = title;
			}
			TextRenderer.drawFontText(translatedText,
					startx
							+ (_w - TextRenderer
									.measureText(translatedText)) / 2,
					startY
							- (TextRenderer.cTextHeight + spacing + spacing),
					1, g);

			try {
				// A selectedIndex outside the item range is logged, and translatedText keeps the
				// translated title.
				translatedText = items[selectedIndex];
			} catch (Exception e) {
				PoolGame.log(" eeeeee");
				e.printStackTrace();
			}
			int bw = width;
			// Each paint moves the text 8 pixels. The animation ends once the offset passes half
			// of (width + text width), when the text is off screen.
			if (scrolling && scrollRight) {
				scrollOffset += 8;
				if (scrollOffset > (bw + TextRenderer
						.measureText(translatedText)) / 2) {
					scrolling = false;
				}
				// Picks the neighbour that slides out of view. It wraps with modulo so the last
				// index goes back to 0.
				nextTranslatedText = items[(selectedIndex + 1) % items.length];
				TextRenderer.drawLocalizedText(nextTranslatedText,
						(bw - TextRenderer.measureText(nextTranslatedText)) / 2
								+ scrollOffset, TextRenderer.cTextHeight
								+ spacing, bufferGraphics, 2);

				TextRenderer.drawLocalizedText(translatedText, scrollOffset
						- (TextRenderer.measureText(translatedText)),
						TextRenderer.cTextHeight + spacing, bufferGraphics, 2);

			} else if (scrolling && !scrollRight) {
				scrollOffset -= 8;
				if (scrollOffset < -(bw + TextRenderer
						.measureText(translatedText)) / 2) {
					scrolling = false;
				}
				// Adding items.length before the modulo keeps the index non-negative; for example
				// index 0 of 5 gives (0 - 1 + 5) % 5 = 4.
				previousTranslatedText = items[Math.abs(selectedIndex - 1
						+ items.length)
						% items.length];
				TextRenderer.drawLocalizedText(previousTranslatedText,
						(bw - TextRenderer.measureText(previousTranslatedText))
								/ 2 + scrollOffset, TextRenderer.cTextHeight
								+ spacing, bufferGraphics, 2);
				TextRenderer.drawLocalizedText(translatedText, bw + scrollOffset,
						TextRenderer.cTextHeight + spacing, bufferGraphics, 2);

			} else {
				TextRenderer.drawLocalizedText(translatedText, startx
						+ (bw - TextRenderer.measureText(translatedText)) / 2,
						TextRenderer.cTextHeight + spacing, bufferGraphics, 2);
			}

			// Reads the buffer back so the opaque black left by clearing can be keyed out before
			// the blit onto g.
			buffer.getRGB(pixels, 0, width, 0, 0, width, height);

			// Make opaque black pixels transparent
			for (int i = 0; i < pixels.length; i++) {
				// 0xff << 24 is opaque pure black. Text drawn in exactly that colour would
				// disappear as well.
				if (pixels[i] == (0xff << 24)) {
					pixels[i] = 0;
				}
			}

			// The clip is set to the full screen. The left and right texts below then use the screen
			// size, not the menu area.
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// The last argument is true, so the alpha of the pixels is used and the transparent
			// pixels let g show through.
			g.drawRGB(pixels, 0, width, startX, startY, width, height, true);
		}

		// The left and right texts are skipped only when they are null. An empty string is still
		// drawn.
		if (leftText != null) {
			TextRenderer.drawLocalizedText(leftText, 5, g.getClipHeight()
					- (TextRenderer.cTextHeight + spacing), g,
					2);
		}
		if (rightText != null) {

			TextRenderer.drawLocalizedText(rightText, g.getClipWidth()
					- TextRenderer.measureText(rightText) - 5, g
					.getClipHeight()
					- (TextRenderer.cTextHeight + spacing), g, 2);
		}

	}

	/**
	 * Returns the currently selected menu item index.
	 * Returns -1 if no valid selection exists.
	 */
	public int getSelectedIndex() {

		if (items == null) {
			return -1;
		}
		// Returns -1 whenever the index is out of range, for example after reset with a shorter
		// array.
		if (selectedIndex >= 0 && selectedIndex < items.length) {
			return selectedIndex;
		} else {
			return -1;
		}

	}

	/**
	 * Moves selection to the next item, wrapping around to the first.
	 * Triggers a right-to-left scroll animation.
	 */
	public void selectNext() {

		if (items == null) {
			return;
		}

		selectedIndex++;
		if (selectedIndex >= items.length) {
			selectedIndex = 0;
		}

		// Starts the animation from offset 0. Each paint in mode 1 then moves it 8 pixels until it
		// ends.
		scrolling = true;
		scrollRight = false;
		scrollOffset = 0;

	}

	/**
	 * Moves selection to the previous item, wrapping around to the last.
	 * Triggers a left-to-right scroll animation.
	 */
	public void selectPrevious() {

		if (items == null) {
			return;
		}

		selectedIndex--;
		if (selectedIndex < 0) {
			selectedIndex = items.length - 1;
		}

		scrolling = true;
		// A previous selection slides the text right, with a growing offset.
		scrollRight = true;
		scrollOffset = 0;

	}

	/**
	 * Returns the Y offset of the menu area.
	 */
	public int getStartY() {
		return startY;
	}

	/**
	 * Sets the display mode (0 = static list, 1 = scrolling).
	 */
	public void setMode(byte mode) {
		// Only 0 and 1 are drawn by paint. Any other value draws only the left and right texts.
		this.mode = mode;
	}

	/**
	 * Updates the left and right texts.
	 * @param leftText new bottom-left text
	 * @param rightText new bottom-right text
	 */
	public void setTexts(String leftText, String rightText) {

		this.leftText = leftText;
		this.rightText = rightText;

	}

}
