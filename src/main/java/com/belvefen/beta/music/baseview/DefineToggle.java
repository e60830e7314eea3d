/*
 * ImageView that steps through an array of image resources on each click, wrapping from the last
 * image back to the first, and reports every click to an OnToggleStateChangeListener.
 * setDefineToggle must run first: it stores the images, shows the starting one and installs the
 * click handler.
 */
package com.belvefen.beta.music.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 功能描述：状态切换图片<br>
 */
public class DefineToggle extends ImageView{
	private OnToggleStateChangeListener listener;	
	//状态的图片
	private int[] stateImages;  
	private boolean toggleState = true;	
    private int currentID = 0; //默认为0
      
	public DefineToggle(Context context){
		super(context);
	}
	public DefineToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DefineToggle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setDefineToggle(Context context,int[] stateImage,Integer currentState){
		if(currentState != null){
			currentID = currentState;
		}
		stateImages = stateImage;
		if(currentID < stateImages.length - 1){
			isTouchEvent = true;
		}else{
			isTouchEvent = false;
		}
		setCurrentState(currentID);
		this.setOnClickListener(clickListener);
	}
	
	
    //设置当前的状态值
    public void setCurrentState(int state) {
        // After showing image state, currentID already holds the next index to show, and
        // toggleState is true unless the shown image was the last. With three images and state 2,
        // image 2 shows, currentID becomes 0 and toggleState false. state must lie within
        // stateImages.
        this.currentID = state;
        this.setImageResource(this.stateImages[currentID]);
        if(currentID < stateImages.length - 1){
        	toggleState = true;
        	currentID++;
        }else{
        	toggleState = false;
        	currentID=0;
        }
    }   
    private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener runs before the image changes, so it gets the index about to be shown
			// and the toggleState of the image still visible: from image 0 of three it receives
			// (id, true, 1).
			isTouchEvent = true;
			singleClick();
			setCurrentState(currentID);
		}
	};
    
    private boolean isTouchEvent = false;
    /**
     * 设置真实触摸
     * @param flag
     */
    public void setTouchState(boolean flag) {
    	isTouchEvent = flag;
    }
    public boolean isTouchEvent() {
    	return isTouchEvent;
    }
    /**
     * 功能描述：发出事件<br>
     */
    private void singleClick(){
    	if(listener != null){
    		listener.onStateChange(this.getId(),toggleState,currentID);
    	}
    }
	/**
	 * 功能描述： 设置监听器<br>
	 * @param l
	 */
	public void setOnToggleStateChangeListener(OnToggleStateChangeListener l){
		listener = l;
	}
	/**
	 * 获取toggleState的值
	 * @return
	 */
	public boolean isToggleState() {
		return toggleState;
	}
	/**
	 * 功能描述 设置toggleState的值<br>
	 * @param toggleState
	 */
	public void setToggleState(boolean toggleState) {
		this.toggleState = toggleState;
	}
		
}
