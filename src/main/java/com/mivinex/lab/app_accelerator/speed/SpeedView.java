/*
 * Draws one graph segment: a green anti-aliased line from the previous sample point to the current
 * one, with a 3-pixel dot at the current point. Each sample gets its own view, stacked in the
 * graph layout.
 */
package com.mivinex.lab.app_accelerator.speed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SpeedView extends View
{
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private final float circleRadius=3.0F;

	public SpeedView(Context context, float startX, float startY, float endX, float endY)
	{
		super(context);
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}

	/**
	 * Inflation constructor; all four coordinates stay 0, so it draws a dot at the origin.
	 */
	public SpeedView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.GREEN);
		canvas.drawLine(this.startX, this.startY, this.endX, this.endY, linePaint);
		canvas.drawCircle(this.endX, this.endY, circleRadius, linePaint);
	}
}
