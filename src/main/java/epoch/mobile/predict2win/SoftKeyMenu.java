/*
 * Draws soft-key labels along the bottom of a canvas and, when opened, a pop-up list of items
 * above that bar with the current item in a bold blue font. paintLabels draws the left and right
 * labels; paintMenu fills the bar, draws the Cancel label at the right and stacks the items above
 * the bar. Both methods place text 10 pixels plus the font height above the bottom edge, or
 * centred in a bar of menuHeight when menuHeight is not -1.
 */
package epoch.mobile.predict2win;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.StyledText;

public final class SoftKeyMenu
{
	private String leftLabel;
	private String rightLabel;
	private String centerLabel = "Cancel";
	private String[] items;
	/**
	 * Spacing used for the bar height, the pop-up margins and the gap between items.
	 */
	private int padding = 5;
	private StyledText font = null;
	
	public SoftKeyMenu(String left,String right,String[] items,StyledText font)
	{
		this.leftLabel = left;
		this.rightLabel = right;
		this.items = items;
		this.font = font;
	}
	
	public final void setItems(String[] items)
	{
		this.items = items;		
	}
		
	public final void paintLabels(Canvas canvas,Graphics g,int menuHeight)
	{ 
		int fontHeight = this.font.getHeight();
		int width = canvas.getWidth();
		int height = canvas.getHeight(); 
		
		g.setColor(0);		
		int deltaY = height-fontHeight-10;
		if(menuHeight != -1) {
			// Example: canvas height 320, menuHeight 40 and font height 16 give 280 + (40 - 16) /
			// 2 = 292.
			deltaY = height-menuHeight+(menuHeight-fontHeight)/2;
		}
		this.font.drawString(g,this.leftLabel,10,deltaY); 
		
		// Right-aligns the right label 10 pixels from the right edge.
		int deltaX = width-this.font.stringWidth(this.rightLabel)-10;
		this.font.drawString(g,this.rightLabel,deltaX,deltaY);
		
		
	}
	
	public final void paintMenu(Canvas canvas,Graphics g,int currentItem,int menuHeight)
	{ 
		int fontHeight = this.font.getHeight();
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		
		g.setColor(0x93EE37);
		// Highlight softkeys
		g.fillRect(0,height-fontHeight-2*padding,width,height);
		
		g.setColor(0);
			int deltaX = width-this.font.stringWidth(this.centerLabel)-10;
			int deltaY = height-fontHeight-10;
			if(menuHeight != -1) {
				deltaY = height-menuHeight+(menuHeight-fontHeight)/2;
			}
			this.font.drawString(g,this.centerLabel,deltaX,deltaY);
		
		// Highlight menu items
		
		if(items != null) {
			
			// Size the pop-up from the widest item
			int leaderHeight = padding/2;
			
			// The pop-up is as wide as the widest item plus 2*padding, and each item adds
			// fontHeight + padding. Example: three items, font height 16 and padding 5 give a
			// height of 63.
			int popupWidth = 0;
			int popupHeight = 0;
			for(int i = 0; i < items.length; i++) {
				int w = this.font.stringWidth(items[i]);
				if(w > popupWidth) {
					popupWidth = w;
				} 
				popupHeight = popupHeight + fontHeight + padding;
			}  
			popupWidth = popupWidth + 2*padding;
			g.setColor(0);
			// Draws the left, top and right borders; the bottom edge sits on the filled soft-key
			// bar.
			g.drawLine(2, height-fontHeight-2*padding-popupHeight-1,2,height-fontHeight-2*padding-popupHeight+popupHeight-1);
			g.drawLine(2, height-fontHeight-2*padding-popupHeight-1,2+popupWidth,height-fontHeight-2*padding-popupHeight-1);
			g.drawLine(2+popupWidth+1, height-fontHeight-2*padding-popupHeight-1,2+popupWidth+1,height-fontHeight-2*padding-popupHeight+popupHeight-1);
			
			g.setColor(0x93EE37);
			g.fillRect(3,height-fontHeight-2*padding-popupHeight,popupWidth,popupHeight);
			int startX = 1+padding;
			int startY = height-fontHeight-2*padding-popupHeight+padding;
		
			g.setColor(0);
			
			// A separator is drawn padding/2 above every item but the first; the item at
			// currentItem is drawn with a new bold font instead of the shared one.
			for(int i = 0; i < items.length; i++) { 
				if(i != currentItem) { 
					if(i != 0) {
						g.drawLine(2, startY-leaderHeight,2+popupWidth,startY-leaderHeight);
					}
					this.font.drawString(g,items[i],startX,startY);						
				} else {
					if(i != 0) {
						g.drawLine(2, startY-leaderHeight,2+popupWidth,startY-leaderHeight);
					}
					StyledText sfont = new StyledText("tahoma","BOLD","0033CC");
					sfont.drawString(g,items[i],startX,startY);
				}
				
				startY = startY+padding+fontHeight;								
			}
			
		}
			
	}
	
}
