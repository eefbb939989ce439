/*
 * Builds a StateListDrawable from three asset images for the normal, focused and pressed states.
 * One shared View instance supplies the context for asset access and the inherited state-set
 * constants.
 */
package com.mivinex.plugin.statistics.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import java.io.IOException;

public class StateDrawableView extends View {
	/**
	 * Created by the first getInstance call and reused afterwards; contexts passed in later calls
	 * are ignored.
	 */
	static StateDrawableView instance = null;

	Context context = null;
	private StateDrawableView(Context context){
		super(context);
		this.context = context;
	}

	public static StateDrawableView getInstance(Context context){
		if (null == instance){
			instance = new StateDrawableView(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 创建状态背景图
	 * @param normalAssetName 正常图片的Assert名称
	 * @param focusedAssetName 获得焦点时的图片Assert名称
	 * @param pressedAssetName 按下时的图片Assert名称
	 * @return 创建图片的Drawable对象
	 */
	public Drawable createStateDrawable(String normalAssetName, String focusedAssetName, String pressedAssetName){
        Bitmap pressedBitmap = null;
        Bitmap normalBitmap = null;
        Bitmap focusedBitmap = null;
        Drawable normal = null;
        Drawable focused = null;
        Drawable pressed = null;
		try {
			// If an asset fails to open, the remaining images stay null and the drawable is still
			// built.
			normalBitmap = BitmapFactory.decodeStream(context.getAssets().open(normalAssetName));
			normal = new BitmapDrawable(normalBitmap);

			focusedBitmap = BitmapFactory.decodeStream(context.getAssets().open(focusedAssetName));
			focused = new BitmapDrawable(focusedBitmap);

			pressedBitmap = BitmapFactory.decodeStream(context.getAssets().open(pressedAssetName));
			pressed = new BitmapDrawable(pressedBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// States match in the order added, and the first match wins. An enabled, focused,
		// unpressed view gets the focused image, and a disabled focused view hits
		// FOCUSED_STATE_SET. Anything else falls through to the normal image under
		// EMPTY_STATE_SET.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(PRESSED_ENABLED_STATE_SET, pressed);
		drawable.addState(ENABLED_FOCUSED_STATE_SET, focused);
		drawable.addState(ENABLED_STATE_SET, normal);
		drawable.addState(FOCUSED_STATE_SET, focused);
		drawable.addState(EMPTY_STATE_SET, normal);

		return drawable;
	}
}
