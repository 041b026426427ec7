/*
 * Keeps a fixed ring of Text lines that acts as a rolling message log. setMessage overwrites the
 * slot at messageIndex and advances it, wrapping to zero, so the oldest line is always replaced
 * next. draw walks backwards from the newest slot, stacking each line below the previous one by
 * its text height plus messageGap.
 */
package at.sfk.android.pocket.planets.opengl.mesh;

import android.content.res.AssetManager;

import javax.microedition.khronos.opengles.GL10;

/**
 * Convenience like dynamic in-game message-overlay
 */
public class MessageBoard {
	protected Text[] messages=null;
	protected int messageIndex =0;
	protected int messageGap;
	
	protected int positionLeft;
	protected int positionBottom;
	
	private static String TXT_INITIAL = "abcdefghijklmnopqrstuvwxyz";//just to have initial width of each line!
	
	public MessageBoard(GL10 gl,int messageCount,AssetManager assets,String font,int fontSize,int lineGap){
		
		messages=new Text[messageCount];
		messageGap=lineGap;
		int i;
		for(i=0;i<messageCount;i++){
			messages[i]=new Text(gl,assets,font,fontSize);
			messages[i].setText(gl, TXT_INITIAL);//just to have initial width of each line!
			messages[i].setText(gl, "");
		}
	}
	
	public void setColor(int color){
		for(Text m:messages){
			m.setColor(color);
		}
	}
	public void clearMessages(GL10 gl){
		for(Text m:messages){
			m.setText(gl,"");
		}
	}
	public void setMessages(GL10 gl,String message){
		for(Text m:messages){
			m.setText(gl,message);
		}
	}
	public void setMessage(GL10 gl,String message){
		// messageIndex is the slot to write next; with three slots, writing slot 2 makes the index
		// 3, which wraps back to 0.
		Text m=messages[messageIndex++];
		m.setText(gl,message);
		if(messageIndex>=messages.length)messageIndex=0;
	}

	public void setPos(int left,int bottom){
		positionLeft=left;
		positionBottom=bottom;
	}

	/**
	 * Draws the messages, newest first.
	 */
	public void draw(GL10 gl){
		Text m;
		
		// iterate in negative y axis
		int y=positionBottom;
		int i;
		// The slot just before messageIndex holds the newest message, so index 0 means the newest
		// is in the last slot.
		int index=(messageIndex==0)?messages.length-1:messageIndex-1;
		for(i=0;i<messages.length;i++){
			m=messages[index];
			m.setPos(positionLeft,y);
			m.draw(gl);

			// y only decreases, so each older message lands lower on screen.
			y-=m.textHeight+messageGap;
			if(--index<0)index=messages.length-1;
		}
	}
}
