import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts like a scrollbar with text, automatically calculating line breaks for you.
 * When scrolling the text it is wrapped line by line and a maximum 
 * number of lines per screen height determines the number of 
 * lines shown at a time.
 */

public class ScrollText
	{
	String text = "";
	String [] lines = null;
	int x ;
	int y ;
	int width;
	int height;
	int lastLine;
	int scrollOffset = 0;
	int lineSpacing = 0;
	int linesPerPage  = 0;
	String leftText = "";
	String rightText = "";
	Image background = null;
	int alignment=0;

	
	 /**
     * Creates a new scroll text widget.
     * @param text The text to scroll
     * @param x The x-position
     * @param y The y-position
     * @param width The width to scroll text in
     * @param height The height to scroll text in
     * @param leftText The text to show in the bottom left corner
     * @param rightText The text to show in the bottom right corner
     */

	public ScrollText(String text, int x, int y, int width, int height, String leftText, String rightText)
	{
	    this.text = text;
	    this.x = x;
	    this.y = y;
	    this.width = width;
	    this.height = height;
	    this.leftText = leftText;
	    this.rightText = rightText;

	   // Wrap width is counted in glyphs, not pixels; a 176 pixel width with 8 pixel glyphs gives
	   // 22 characters per line.
	   int textWidth = width / TextRenderer.cTextWidth;
	   
	// Split into lines and calculate geometry
	   
	    lines = TextRenderer.wrapText(this.text, textWidth);
	    // Finds the last non-blank line so trailing blank lines do not extend scrolling. Index 0
	    // is never tested, so lastLine stays at its previous value when only the first line has
	    // text.
	    for(int i = lines.length-1; i > 0; --i)
	    {
		if(!lines[i].trim().equals(""))
		{
		    lastLine = i + 1;
		    break;
		}
	    }
	    // With a 9 pixel glyph height the spacing is 9 / 4 + 4 = 6, so each row takes 15 pixels.
	    lineSpacing = TextRenderer.cTextHeight / 4 +4;
	    // Two rows are held back for the scroll markers and labels; a 208 pixel height gives 208 /
	    // 15 - 2 = 11 lines.
	    linesPerPage  = height / (TextRenderer.cTextHeight + lineSpacing) -2;
	    	    
	  }
	
	/**
     * Sets the labels for the bottom left and bottom right corners
     * @param leftText The bottom left text
     * @param rightText The bottom right text
     */

	public void setLabels(String leftText, String rightText)
	{
	    this.leftText = leftText;
	    this.rightText = rightText;
	}
	
	/**
     * Sets the text to paint and to scroll through
     * @param text the text to display
     */

	public void setText(String text)
	{
	    this.text = text;
	    // Split into lines and calculate geometry
	    int textWidth = width / TextRenderer.cTextWidth;
	    lines = TextRenderer.wrapText(this.text, textWidth);
	    // When only the first line has text, lastLine is 1, not the previous text's.
	    lastLine = 1;
	    for(int i = lines.length-1; i > 0; --i)
	    {
		if(!lines[i].trim().equals(""))
		{
		    lastLine = i + 1;
		    break;
		}
	    }
	    lineSpacing = TextRenderer.cTextHeight / 4+4;
	    linesPerPage  = height / (TextRenderer.cTextHeight + lineSpacing) -2;
	    scrollOffset = 0;
	}

	public void paint(Graphics g)
	{
	    int screenWidth = g.getClipWidth();
	    
	// First we check that we have a background
	    
	    if(background != null)
	    {
		g.drawImage(background, 0, 0, 0);
	    }


	    // Stops at the end of the wrapped text even when the page is not full.
	    for(int i = 0; ((i < linesPerPage) && (i+scrollOffset <= lines.length-1)); ++i)
	    {
		try
		{
		    int textWidth, xoffset = 0;
		    // Alignment 1 draws lines flush at x, 0 centres each line in the width, and any other
		    // value draws nothing.
		    switch(this.alignment)
		    {
			case 1:
			    TextRenderer.drawFontText(this.lines[i+scrollOffset], x+xoffset, y + (TextRenderer.cTextHeight + this.lineSpacing) * i, 1, g);
			    break;
			case 0:
			    textWidth = TextRenderer.measureText(this.lines[i+scrollOffset]);
			    xoffset = (this.width - textWidth) / 2;
			    TextRenderer.drawFontText(this.lines[i+scrollOffset], x+xoffset, y + (TextRenderer.cTextHeight + this.lineSpacing) * i, 1, g);
			    break;
			default:
			    break;
		    }
		}
		catch(Exception e)
		{
		   e.printStackTrace();
		}
	    }

	    // The down marker shows only while lines below the page remain.
	    if(scrollOffset < lastLine-linesPerPage)
	    {
		TextRenderer.drawFontText("|", x+(this.width-TextRenderer.measureText("^"))/2+10 , y + this.linesPerPage *(TextRenderer.cTextHeight + this.lineSpacing), 1, g);
	    }
	    if(scrollOffset > 0)
	    {
		TextRenderer.drawFontText("{", x+(this.width-TextRenderer.measureText("_"))/2 - 10 , y + this.linesPerPage *(TextRenderer.cTextHeight + this.lineSpacing), 1, g);
	    }
	    if(leftText != null)
	    {
		TextRenderer.drawFontText(leftText, 5, g.getClipHeight() -(TextRenderer.cTextHeight + this.lineSpacing), 2, g);
		
	    }

	    if(this.rightText != null)
	    {
		TextRenderer.drawFontText(rightText, screenWidth - TextRenderer.measureText(rightText) - 5, g.getClipHeight() - (TextRenderer.cTextHeight + this.lineSpacing), 2, g);
	    }
	}
    
	/**
     * Will attempt to scroll the text down until we 
     * reach the bottom of the entire text.
     */

	public void scrollDown()
	{
	    if(lines == null)
		return;
	    // Text that fits on one page never scrolls.
	    if(lastLine - linesPerPage < 0)
	    {
		return;
	    }
	    ++scrollOffset;
	    	    // Clamps so the last page ends at lastLine rather than past it.
	    	    if(scrollOffset >= lastLine -linesPerPage)
		scrollOffset = lastLine - linesPerPage;
	}

	public void scrollUp()
    {
	if(lines == null)
	    return;
	--scrollOffset;
	// Clamps at the top so the offset never goes negative.
	if(scrollOffset < 0)
	    scrollOffset = 0;
    }

}
