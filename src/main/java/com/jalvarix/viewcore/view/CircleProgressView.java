/*
 * Draws a ring progress indicator into an off-screen bitmap and hands it to the ImageView2 base as
 * its image. The setters only store size, direction, colours and text style, and nothing is
 * redrawn until drawProgress runs, directly or through either wrapper. drawProgress builds a
 * square bitmap with a full track arc, a progress arc over it and, optionally, the number in the
 * middle.
 */
package com.jalvarix.viewcore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalvarix.viewcore.model.Anchor;

/**
 * 环形进度条
 */
public class CircleProgressView extends ImageView2{
    private Context context;
    private RectF arcBounds;
    private Paint paint;
    private float arcWidth=60;
    private float arcHeight=60;
    private int progressColor= Color.rgb(0x33,0x9A,0xFF);
    private int trackColor=Color.WHITE;
    private float strokeWidth=6;
    private int textSize=0;
    private int textColor=Color.rgb(0xFF,0xFF,0xFF);
    private int textStrokeWidth=6;
    /**
     * The sign sets the drawArc direction: negative sweeps counter-clockwise from the top,
     * positive clockwise.
     */
    private float sweepAngle=-360;
    private boolean showText=true;
    public CircleProgressView(Context context) {
        super(context);
        this.context=context;
        arcBounds=new RectF();
        paint=new Paint();
        setArcSize(arcWidth,arcHeight);
    }

    /**
     * Passes the current getX() and getY() back with the new width and height; the next
     * drawProgress uses the new size.
     */
    public void setArcSize(float width,float height){
        arcWidth=width;
        arcHeight=height;
        super.setBounds(getX(),getY(),width,height);
    }

    public void setDirection(Anchor.Direction direction){
        if(direction == Anchor.Direction.ANTICLOCKWISE){
            sweepAngle=-360;
        }else{
            sweepAngle=360;
        }
    }

    public void setColors(int progressColor,int trackColor,float strokeWidth){
        if(progressColor!=0){
            this.progressColor=progressColor;
        }
        // Unlike the other colour, only -1 is ignored here, so Color.WHITE, which is -1,
        // cannot be passed; 0 (transparent) is accepted.
        if(trackColor!=-1){
            this.trackColor=trackColor;
        }
        if(strokeWidth!=0){
            this.strokeWidth=strokeWidth;
        }
    }

    /**
     * A zero argument keeps the current value; since a textSize of 0 means automatic sizing, once
     * a size is set this method cannot return to automatic.
     */
    public void setTextStyle(int textSize,int textColor,int textStrokeWidth){
        if(textSize!=0){
            this.textSize=textSize;
        }
        if(textColor!=0){
            this.textColor=textColor;
        }
        if(textStrokeWidth!=0){
            this.textStrokeWidth=textStrokeWidth;
        }
    }

    public void setProgressAnimated(float progress){
        drawProgress(progress);
    }
    
    public void setProgressInt(int progress){
        drawProgress(progress);
    }

    public void drawProgress(float progress) {
        // Forces a square by shrinking to the smaller side and keeps that in the fields, e.g.
        // 80x60 becomes 60x60.
        if(arcWidth!=arcHeight){
            arcWidth=arcHeight=Math.min(arcWidth,arcHeight);
        }
        Bitmap bm = Bitmap.createBitmap((int)arcWidth, (int)arcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        paint.setAntiAlias(true);
        paint.setColor(trackColor);
        canvas.drawColor(Color.TRANSPARENT);
        // STROKE is set again on every call because the text step below leaves the shared paint in
        // FILL.
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Insets by half the stroke plus 2 px so the stroke is not clipped: with stroke 6 and size
        // 60 the arc box runs from 5 to 55.
        arcBounds.left =strokeWidth/2f+2;
        arcBounds.top =strokeWidth/2f+2;
        arcBounds.right=arcWidth-strokeWidth/2f-2;
        arcBounds.bottom=arcHeight-strokeWidth/2f-2;
        canvas.drawArc(arcBounds, -90,  sweepAngle, false, paint);
        paint.setColor(progressColor);
        // Progress is a percentage of the full sweep: 25 with a sweep of -360 gives -90, a quarter
        // turn counter-clockwise from 12 o'clock.
        canvas.drawArc(arcBounds, -90, progress/100f*sweepAngle, false, paint);
        if(showText){
            paint.setColor(textColor);
            paint.setStrokeWidth(textStrokeWidth);
            String text=""+(int)progress;
            float size;
            if(textSize==0){
                size=arcHeight/4f;
            }else{
                size=textSize;
            }
            paint.setTextSize(size);
            final float fontWidth = (int) paint.measureText(text, 0, text.length());
            paint.setStyle(Paint.Style.FILL);
            // Centres the text by half its measured width; the baseline sits half a text height
            // below the middle, less 5 px, e.g. 7.5 + 30 - 5 = 32.5 with the default size 15 on a
            // 60 px ring.
            canvas.drawText(text,arcWidth/2f-fontWidth/2f,size/2f+arcHeight/2f-5,paint);
        }
        setBitmap(bm);
    }

    public boolean reload() {
        return showText;
    }

    public void setShowText(boolean showText){
        this.showText=showText;
    }
}
