/*
 * Loads a nine-patch image from the app's assets and sets it as a view's background.
 */
package com.mivinex.plugin.statistics.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public final class NinePatchLoader {
	/**
	 * 加载背景
	 * @param context 应用程序的Context对象
	 * @param target 控件对象
	 * @param assetsName 9.png资源的assets中的位置和名称
	 * @return 处理后返回的Bitmap对象
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap loadNinePatchBackground(Context context, Object target, String assetsName){
        // Returns the decoded bitmap, or null if the asset could not be opened or decoded. Every
        // error is printed and swallowed, so callers see no exception.
        InputStream input = null;
		Bitmap sourceBitmap = null;
		try {
			input = context.getAssets().open(assetsName);
			sourceBitmap = BitmapFactory.decodeStream(input);

            // 获取NinePatchChunk并创建NinePatchDrawable
            byte[] np = sourceBitmap.getNinePatchChunk();
            Rect pad = new Rect();
            NinePatchDrawable npd = new NinePatchDrawable(sourceBitmap, np, pad, null);
            // Every branch makes the same call. Any other target must still be a View, or the cast
            // fails and the error is printed.
            if (target instanceof Button) {
            	((Button)target).setBackgroundDrawable(npd);
            } else if (target instanceof TextView) {
            	((TextView)target).setBackgroundDrawable(npd);
			} else if (target instanceof LinearLayout) {
				((LinearLayout)target).setBackgroundDrawable(npd);
			} else {
				((View)target).setBackgroundDrawable(npd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed whether or not decoding and setting the background succeeded.
			if (input != null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sourceBitmap;
	}

}
