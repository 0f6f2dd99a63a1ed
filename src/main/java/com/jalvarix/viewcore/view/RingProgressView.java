/*
 * Builds a ring progress display from three stacked ImageView2 children tagged "1", "2" and "3",
 * plus an optional percentage label, and shows progress by rotating those images.
 * initFocusNavigator must run first to create the children, which setProgress then finds by tag.
 * Up to 50 percent, setProgress turns image "1"; past 50, it parks that image at 180 degrees,
 * changes the depth and resource of the others, and turns one of them through the second half.
 * currentAngle carries the rotation already applied between calls, because rotate takes a relative
 * angle.
 */
package com.jalvarix.viewcore.view;

import android.content.Context;

import com.jalvarix.viewcore.model.Anchor;
import com.jalvarix.viewcore.model.Color2;

/**
 * 环形进度条视图
 */
public class RingProgressView extends LayoutGroup {
    private Context context;
    private Anchor.Direction direction=Anchor.Direction.ANTICLOCKWISE;
    private int startColorCount=0;
    private int endColorCount=0;
    /**
     * Side length of each ring image; the group itself is sized 4 larger on both axes.
     */
    private float ringSize=60;
    /**
     * Degrees already applied, from 0 to 360, used to turn absolute targets into relative rotate
     * calls.
     */
    private float currentAngle=0;
    private int  labelSize=20;
    private Color2 labelColor=new Color2(1,1,1);
    private boolean labelVisible=false;
    public RingProgressView(Context context) {
        super(context);
        setSize(ringSize+4,ringSize+4);
        this.context=context;
    }
    public void setDirection(Anchor.Direction direction){
        this.direction=direction;
    }

    public void setColorCounts(int startColorCount,int endColorCount,float ringSize){
        this.startColorCount=startColorCount;
        this.endColorCount=endColorCount;
        this.ringSize=ringSize;
        setSize(ringSize+4,ringSize+4);
    }

    public void setLabelStyle(int labelSize,Color2 labelColor,boolean labelVisible){
        this.labelSize=labelSize;
        if(labelColor!=null)
            this.labelColor=labelColor;
        this.labelVisible=labelVisible;
    }

    /**
     * 初始化背景进度图(必须调用)
     */
    public void initFocusNavigator(){
        // Returns without building anything if either resource value or the ring size is not
        // positive; setProgress then does nothing, because tag "1" is missing.
        if(startColorCount<=0
                ||endColorCount<=0
                ||ringSize<=0){
            return;
        }
        // The two directions differ in which images start turned by 180 degrees and in the order
        // the images are added, which sets their stacking.
        if(direction == Anchor.Direction.ANTICLOCKWISE){
            ImageView2 bgImage1=new ImageView2(context);
            bgImage1.setBounds(0,0,ringSize,ringSize);
            bgImage1.setSmoothScaling(false);
            bgImage1.setResourceId(startColorCount);
            bgImage1.rotate(180,0,0,1);
            bgImage1.setTag("1");

            ImageView2 bgImage2=new ImageView2(context);
            bgImage2.setBounds(0,0,ringSize,ringSize);
            bgImage2.setSmoothScaling(false);
            bgImage2.setResourceId(endColorCount);
            bgImage2.rotate(180,0,0,1);
            bgImage2.setTag("2");

            ImageView2 bgImage3=new ImageView2(context);
            bgImage3.setBounds(0,0,ringSize,ringSize);
            bgImage3.setSmoothScaling(false);
            bgImage3.setResourceId(endColorCount);
            bgImage3.setTag("3");

            addChild(bgImage2);
            addChild(bgImage1);
            addChild(bgImage3);
        }else{
            ImageView2 bgImage1=new ImageView2(context);
            bgImage1.setBounds(0,0,ringSize,ringSize);
            bgImage1.setSmoothScaling(false);
            bgImage1.setResourceId(startColorCount);
            bgImage1.setTag("1");

            ImageView2 bgImage2=new ImageView2(context);
            bgImage2.setBounds(0,0,ringSize,ringSize);
            bgImage2.setSmoothScaling(false);
            bgImage2.setResourceId(endColorCount);
            bgImage2.rotate(180,0,0,1);
            bgImage2.setTag("2");

            ImageView2 bgImage3=new ImageView2(context);
            bgImage3.setBounds(0,0,ringSize,ringSize);
            bgImage3.setSmoothScaling(false);
            bgImage3.setResourceId(endColorCount);
            bgImage3.setTag("3");

            addChild(bgImage3);
            addChild(bgImage1);
            addChild(bgImage2);
        }

        // The label is three text heights wide and one high, e.g. 60 by 20 for the default size
        // 20. It is added to the group only when labelVisible is set.
        TextLabel textLabel=new TextLabel(context);
        textLabel.setBounds(0,0,labelSize*3,labelSize);
        textLabel.setTextSize(labelSize);
        textLabel.setTextColor(labelColor);
        if(labelVisible){
            textLabel.setMaxLines(1);
        }
        textLabel.setAlignment(1);
        textLabel.setTag("text");
        if(labelVisible)
            placeCenter(textLabel);
        // Each call adds three more images and lowers the group depth by another 0.001.
        setDepth(getDepth()-0.001f);
    }

    /**
     * 设置进度条进度
     * @param progress 进度
     */
    public void setProgressInt(int progress){
        setProgress(progress);
    }

    /**
     * 设置进度条进度
     * @param progress 进度
     */
    public void setProgress(float progress){
        if(this==null)
            return;
        ImageView2 bgImage1=(ImageView2) findViewByTag("1");
        if(bgImage1==null)
            return;
        ImageView2 bgImage=null;
        TextLabel textLabel=(TextLabel) findViewByTag("text");
        // Skipped when the label is hidden, since no label with tag "text" exists then.
        if(textLabel!=null)
            textLabel.setText(((int)progress)+"%");
        if(direction == Anchor.Direction.ANTICLOCKWISE){
            if(progress<=50){
                // Maps percent to degrees: 30 gives 108, so from 0 image "1" turns 108, and a
                // later 40 (144 degrees) turns it only a further 36.
                float targetAngle=progress/100f*360;
                bgImage1.rotate(targetAngle-currentAngle,0,0,1);
                currentAngle=targetAngle;
                return;
            }else{
                bgImage=(ImageView2) findViewByTag("2");
                if(bgImage==null)
                    return;
                ImageView2 bgImage3=(ImageView2) findViewByTag("3");
                if(bgImage3==null)
                    return;
                // Jumping straight past 50 from 0 first turns image "1" a half turn; the block
                // below then turns it by 180 - 180 = 0.
                if(currentAngle==0){
                    currentAngle=180;
                    bgImage1.rotate(180,0,0,1);
                }
                // Runs once when progress crosses 50: it finishes image "1" at 180, raises image
                // "3" just above it, switches image "2" to the start resource and turns it a half
                // turn. Later calls above 50 skip this block, because currentAngle is already past
                // 180.
                if(currentAngle<=180){
                    bgImage1.rotate(180-currentAngle,0,0,1);
                    currentAngle=180;
                    bgImage3.setDepth(bgImage1.getDepth()+0.0005f);
                    bgImage.setResourceId(startColorCount);
                    bgImage.rotate(180,0,0,1);
                }
                float targetAngle=progress/100f*360;
                // For example, crossing to 75 from 144: image "1" turns 36 to reach 180, then
                // image "2" turns 270 - 180 = 90.
                bgImage.rotate(targetAngle-currentAngle,0,0,1);
                currentAngle=targetAngle;
            }
        }else{
            if(progress<=50){
                float targetAngle=progress/100f*360;
                // Clockwise mirrors the anticlockwise case with negated angles, and images "2" and
                // "3" swap roles.
                bgImage1.rotate(-(targetAngle-currentAngle),0,0,1);
                currentAngle=targetAngle;
            }else{
                bgImage=(ImageView2) findViewByTag("2");
                if(bgImage==null)
                    return;
                ImageView2 bgImage3=(ImageView2) findViewByTag("3");
                if(bgImage3==null)
                    return;
                if(currentAngle==0){
                    currentAngle=180;
                    bgImage1.rotate(180,0,0,1);
                }
                if(currentAngle<=180){
                    bgImage1.rotate(-(180-currentAngle),0,0,1);
                    currentAngle=180;
                    bgImage.setDepth(bgImage1.getDepth()+0.0005f);
                    bgImage3.setResourceId(startColorCount);
                    bgImage3.rotate(180,0,0,1);
                }
                float targetAngle=progress/100f*360;
                bgImage3.rotate(-(targetAngle-currentAngle),0,0,1);
                currentAngle=targetAngle;
            }
        }
    }
}
