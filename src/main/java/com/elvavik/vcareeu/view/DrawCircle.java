/*
 * Draws a filled circle with a text string centred inside it. The constructors read the text and
 * circle colours from the circleview XML attributes. onMeasure records the measured size for
 * onDraw to use. setNumber replaces the text and schedules a redraw through postInvalidate. When
 * the text is null, nothing is drawn.
 */
package com.elvavik.vcareeu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elvavik.miguardeu.R;

public class DrawCircle extends View {
	private int height;
	private int width;
	private int color_txt;
	private int color_w;
	private int  color_cirl;
	private String number="0";

	public DrawCircle(Context context) {
		super(context);
		initView(context,null);
	}

	public DrawCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,attrs);
	}

	public DrawCircle(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context,attrs);
	}

	private void initView(Context context,AttributeSet attrs) {
		color_w=context.getResources().getColor(R.color.white);
		if (null!=attrs)
		{
			TypedArray tp= context.obtainStyledAttributes(attrs,R.styleable.circleview);
			// Index 1 of the styleable is the text colour, defaulting to white, and index 0 is the
			// circle colour, defaulting to circlered; without XML attributes neither field is
			// assigned here.
			color_txt=tp.getColor(1,getResources().getColor(R.color.white));
			color_cirl=tp.getColor(0,getResources().getColor(R.color.circlered));
			tp.recycle();
		}

	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// These are the spec sizes passed in by the parent rather than getMeasuredWidth/Height,
		// and onDraw lays everything out from them.
		height=MeasureSpec.getSize(heightMeasureSpec);
		width=MeasureSpec.getSize(widthMeasureSpec);
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
		postInvalidate();
	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint cir = new Paint();
		cir.setAntiAlias(true);
		cir.setColor(color_cirl);
		Paint txt = new Paint();
		txt.setTextAlign(Paint.Align.CENTER);

		// Integer division runs before the multiply, so a width of 100 gives 25*3 = 75 px text,
		// and a width of 10 gives 2*3 = 6 px.
		txt.setTextSize(width/4*3);
		txt.setAntiAlias(true);
		txt.setColor(color_txt);
		Paint.FontMetrics fontMetrics=txt.getFontMetrics();
		float txtHeight=fontMetrics.bottom-fontMetrics.top;
		// top is negative and bottom is positive, so the baseline centres the full glyph box: with
		// height 100, top -40 and bottom 10, txtHeight is 50 and the baseline is 100-25-10 = 65,
		// so the box spans 25 to 75.
		float textBaseY= this.height-(this.height-txtHeight)/2-fontMetrics.bottom;
		if(number!=null) {
			// The radius is half the height, so in a view wider than tall the circle touches the
			// top and bottom edges and is centred horizontally.
			canvas.drawCircle(width/2, height / 2, height / 2, cir);
			canvas.drawText(number, width/2, textBaseY, txt);
		}
	}

}
