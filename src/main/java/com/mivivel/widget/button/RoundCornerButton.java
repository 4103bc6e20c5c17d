package com.mivivel.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.mivivel.voice.R;
import com.mivivel.widget.RoundCornerDrawable;

/**
 * Mostrar una imagen directamente en un botón y con esquinas redondeadas.
 * 
 * También se dispone de las funciones:
 * <li>setColorNormal
 *
 */
public class RoundCornerButton extends AppCompatButton {
	
	// El color que se usa para un botón en estado normal o 'estable'
	public int normalColor;
	// El color que se usa para un botón en estado inhabilitado
	public int disabledColor;
	// El radio de las esquinas
	public float cornerRadius;
	// El color del borde
	public int strokeColor;
	// El grosor del borde
	public float strokeWidth;
	// Los cuadrados de los estados de los botones
	public RoundCornerDrawable normalDrawable = null;	// En estado normal 
	public RoundCornerDrawable pressedDrawable = null;	// En estado cuando se presiona
	public RoundCornerDrawable disabledDrawable = null;// En estado de inhabilitado

	/* ----------- Constructor ----------- */
	public RoundCornerButton(Context context) {
		super(context);
	}


	public RoundCornerButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/** Constructor */
	public RoundCornerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs, defStyle);
	}


	/**
	 * Lee los atributos de estilo del botón
	 * 
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the button.
	 * @param defStyle
	 *            An attribute in the current theme that contains a reference to
	 *            a style resource that supplies default values for the button.
	 *            Can be 0 to not look for defaults.
	 */
	public final void readAttributes(AttributeSet attrs, int defStyle) {
		final Context context = getContext();

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerButton, defStyle, 0);
		cornerRadius = typedArray.getDimension(R.styleable.RoundCornerButton_rcb_radius, 0);
		normalColor = typedArray.getColor(R.styleable.RoundCornerButton_rcb_normalColor, 0);
		// When no disabled color is given, the disabled state uses the normal color.
		disabledColor = typedArray.getColor(R.styleable.RoundCornerButton_rcb_disabledColor, normalColor);
		strokeColor = typedArray.getColor(R.styleable.RoundCornerButton_rcb_strokeColor, 0);
		strokeWidth = typedArray.getDimension(R.styleable.RoundCornerButton_rcb_strokeWidth, 0);
		
		updateBackground();
		typedArray.recycle();
	}

	/**
	 * Correctly updates the background drawables.
	 */
	public void updateBackground() {
		normalDrawable = new RoundCornerDrawable(normalColor, strokeColor, strokeWidth, cornerRadius);
		// At construction the size is usually still 0; onLayout resizes these drawables once the
		// real bounds are known.
		normalDrawable.setRect(getWidth(), getHeight());
		
		// Keeps the RGB of the normal color and forces alpha to 0x50, so a pressed button shows
		// the same hue at about 31% opacity.
		int pressedColor = 0x50000000 | normalColor & 0xffffff;
		int pressedStrokeColor = 0x50000000 | strokeColor & 0xffffff;
		
		pressedDrawable = new RoundCornerDrawable(pressedColor, pressedStrokeColor, strokeWidth, cornerRadius);
		pressedDrawable.setRect(getWidth(), getHeight());
		
		// The disabled state draws its border in the fill color, so no separate border shows.
		disabledDrawable = new RoundCornerDrawable(disabledColor, disabledColor, strokeWidth, cornerRadius);
		disabledDrawable.setRect(getWidth(), getHeight());

		StateListDrawable stateSelector = new StateListDrawable();
		// The order matters: StateListDrawable uses the first matching set, and each enabled entry
		// names the pressed state explicitly so the two never overlap.
		stateSelector.addState(new int[] {android.R.attr.state_enabled, -android.R.attr.state_pressed }, normalDrawable);
		stateSelector.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed }, pressedDrawable);
		stateSelector.addState(new int[] {-android.R.attr.state_enabled}, disabledDrawable);
		
		setBackgroundDrawable(stateSelector);
	}

	/* ------- 将左侧图片和文字整体居中，没有左侧图片时不处理 ------- */
	public final Canvas centerContent(Canvas canvas) {
	    Drawable[] drawables = getCompoundDrawables();
	    if(drawables == null) {
	        return canvas;
	    }
	    Drawable drawable = drawables[0];
	    if(drawable == null) {
	        return canvas;
	    }
	    
	    // Only the left compound drawable counts; with none, drawing is left unchanged.
	    float textWidth = getPaint().measureText(getText().toString());
	    float drawableWidth = drawable.getIntrinsicWidth();
	    float bodyWidth = textWidth + drawableWidth + getCompoundDrawablePadding();
	    // Right padding equal to the leftover width pushes text and left drawable to the left
	    // edge; the canvas shift then moves them into the middle together.
	    setPadding(0, 0, (int)(getWidth() - bodyWidth), 0);
	    // Example: width 300 and content 200 shift the drawing 50 px right.
	    canvas.translate((getWidth() - bodyWidth) / 2, 0);
	    
	    return canvas;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas = centerContent(canvas);
		super.onDraw(canvas);
	}

	/**
	 * 设定新的尺寸后调整背景绘图对象
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (normalDrawable != null) {
			normalDrawable.setRect(right - left, bottom - top);
		}
		if (pressedDrawable != null) {
			pressedDrawable.setRect(right - left, bottom - top);
		}
		if (disabledDrawable != null) {
			disabledDrawable.setRect(right - left, bottom - top);
		}
	}

	/* ------------ Public method ------------ */
	public void setColorNormal(int color) {
		normalColor = color;
		updateBackground();
	}
}
