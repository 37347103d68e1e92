/*
 * Turns image files, generated font atlases, wrapped text and blank bitmaps into OpenGL ES 1.x
 * textures on the EGL context current on the calling thread. Each source path produces an Android
 * Bitmap that ends up in load, which pads it to power-of-two dimensions, uploads it, recycles it
 * and stores the new id in mTextureId. The width and height fields are rewritten by whichever path
 * ran last. Font metrics and cell positions are filled by createFontBitmap and read through the
 * getFont* and getMaxTextSize* accessors. initRenderTexture builds on load by attaching the
 * texture it creates to a new framebuffer object.
 */
package com.bz.bige;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class bzTexture {
	/**
	 * Static, so it is shared by every instance and holds whichever name was loaded last; it
	 * appears only in error logs.
	 */
	private static String mFilename = "not_set";
	private final static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
	private boolean hasBitmapAlpha = false;

	public bzTexture(){}
	
	boolean _isFinishedCreateFromImageFile;
	/**
	 * The three steps must run on the GL thread. When create returns null, load returns at once,
	 * but the finished flag is still set to true.
	 */
	public void createFromImageFile(String filename, boolean isForTile, boolean isResource){
		mFilename = filename;
		Bitmap bitmap = create(mFilename, isResource);
		load(bitmap, isForTile);
		_isFinishedCreateFromImageFile = true;
	}
	public boolean isFinishedCreateFromImageFile(){
		return _isFinishedCreateFromImageFile;
	}
	
	public boolean hasBitmapAlpha(){
		return hasBitmapAlpha;
	}
	
	/**
	 * Decodes the file and returns its pixels without touching GL, padded to power-of-two
	 * dimensions the same way load pads them. As a side effect, the size fields are overwritten.
	 */
	public byte[] getImageData(String filename, boolean isResource){
		Bitmap bitmap = create(filename, isResource);
		// A missing or undecodable file gives no data.
		if(bitmap==null)	return null;
		
		// textureWidth/textureHeight keep the decoded size, while imageWidth/imageHeight are
		// rounded up below. For example, a 100x64 file gives 128x64.
		textureWidth = imageWidth = bitmap.getWidth();
		textureHeight = imageHeight = bitmap.getHeight();
		{
			boolean isPow2 = false;
			// Calculate the power of two textureWidth and textureHeight, greater than or equal to current Bitmap width and height.
			if (imageWidth != 1 && (imageWidth & (imageWidth - 1)) != 0) {
				int i;
				// The loop doubles i until it is at least the size, so 100 becomes 128. Exact
				// powers of two and the value 1 skip the loop entirely.
				for (i = 1; (isPow2 ? i * 2 : i) < imageWidth; i *= 2) {
				}
				imageWidth = i;
			}
			if (imageHeight != 1 && (imageHeight & (imageHeight - 1)) != 0) {
				int i;
				for (i = 1; (isPow2 ? i * 2 : i) < imageHeight; i *= 2) {
				}
				imageHeight = i;
			}
		}
		Config config = (bitmap.hasAlpha()) ? Config.ARGB_8888 : Config.RGB_565;
		Bitmap newBitmap = Bitmap.createBitmap(imageWidth, imageHeight, config);
		// The original pixels go to the top-left corner of the padded bitmap, using the original
		// width as stride. The padding area keeps whatever Bitmap.createBitmap filled it with.
		int[] pixels = new int[textureHeight * textureWidth];
		bitmap.getPixels(pixels, 0, textureWidth, 0, 0, textureWidth, textureHeight);
		newBitmap.setPixels(pixels, 0 /* offset */, textureWidth /* stride */, 0, 0, textureWidth, textureHeight);
		bitmap.recycle();
		
		// The array is sized at four bytes per padded pixel. copyPixelsToBuffer writes the raw
		// pixels in the bitmap's own config.
		byte[] data = new byte[newBitmap.getWidth() * newBitmap.getHeight() * 4];
		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.order(ByteOrder.nativeOrder());
		newBitmap.copyPixelsToBuffer(buf);
		newBitmap.recycle();
		
		return data;
	}
	
	public void createEmptyTexture(int width, int height){
        Bitmap bitmap = createBitmap(width, height);
        load(bitmap);
	}
	
	public void createFont(String fontname, int fontSize){
        Bitmap bitmap = createFontBitmap(fontname, fontSize);
        load(bitmap, true);
	}
	
	private int textureWidth;
	private int textureHeight;
	
	private int imageWidth;
	private int imageHeight;
	/**
	 * Returns the unpadded source width. getWidth returns the padded texture width.
	 */
	public int getImageWidth() {
		return textureWidth;
	}
	public int getImageHeight() {
		return textureHeight;
	}
	public int getWidth() {
		return imageWidth;
	}
	public int getHeight() {
		return imageHeight;
	}
	
	
	private int mTextureId = 0;
	public int getTextureId(){	return mTextureId;	}
	/** The framebuffer that initRenderTexture attached this texture to, or 0. */
	private int mFramebufferId = 0;
	public int getFramebufferId(){	return mFramebufferId;	}
	
	/**
	 * mMaxTextSize is only replaced at the end of createFontBitmap. Before that runs, both values
	 * are 0.
	 */
	public int getMaxTextSizeX(){ return mMaxTextSize.x; }
	public int getMaxTextSizeY(){ return mMaxTextSize.y; }
	
	private int load_texture_cnt = 0;
	/**
	 * Maps a glGetError code to its name for the log. The trailing line always says glGenTextures,
	 * whichever call actually failed.
	 */
	private void printGLError(int error){
		if(error == GL10.GL_INVALID_OPERATION){
			Log.e("bzTexture","GL10.GL_INVALID_OPERATION");
		} else if(error == GL10.GL_INVALID_ENUM){
			Log.e("bzTexture","GL10.GL_INVALID_ENUM");
		} else if(error == GL10.GL_INVALID_VALUE){
			Log.e("bzTexture","GL10.GL_INVALID_VALUE");
		} else if(error == GL10.GL_STACK_OVERFLOW){
			Log.e("bzTexture","GL10.GL_STACK_OVERFLOW");
		} else if(error == GL10.GL_STACK_UNDERFLOW){
			Log.e("bzTexture","GL10.GL_STACK_UNDERFLOW");
		} else if(error == GL10.GL_OUT_OF_MEMORY){
			Log.e("bzTexture","GL10.GL_OUT_OF_MEMORY");
		} else {
			Log.e("bzTexture","UNKNOWN ERROR");
		}
		Log.e("bzTexture","load glGenTextures " + mFilename + " GLError: " + String.valueOf(error));
	}
	
	/**
	 * Takes ownership of the bitmap: on a successful upload it is recycled. On a GL error before
	 * the upload, the method returns without recycling it, and mTextureId keeps its previous
	 * value.
	 */
	private void load(Bitmap bitmap, boolean isForTile) {
		if(bitmap==null)	return;

        EGL10 egl = (EGL10) EGLContext.getEGL();
	    GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
	    // Reading the error here clears any stale error, so each check below reports only the
	    // calls just made.
	    gl.glGetError();
	    
	    int[] textureIds = new int[1];
	    gl.glGenTextures(1, textureIds, 0);
	    int error = gl.glGetError();
		if(error != GL10.GL_NO_ERROR){	printGLError(error);		return;	}
	    
	    int textureID = textureIds[0];
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
	    error = gl.glGetError();
		if(error != GL10.GL_NO_ERROR){	printGLError(error);		return;	}
		
        // Filter can be GL_NEAREST or GL_LINEAR (GL_LINEAR blurs the texture pixels).
        // Tiles use nearest filtering, everything else linear.
	    if(isForTile){
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
	    }else{
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	    }

        // Clamp texture coordinates to the edge.
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	    error = gl.glGetError();
	    if(error != GL10.GL_NO_ERROR){	printGLError(error);		return;	}
	    
		// Records the source size, then rounds the image size up to powers of two. The getters
		// expose both pairs.
		textureWidth = imageWidth = bitmap.getWidth();				// Save the original width.
		textureHeight = imageHeight = bitmap.getHeight();				// Save the original height.
		{
			boolean isPow2 = false;
			// Calculate the power of two textureWidth and textureHeight, greater than or equal to current Bitmap width and height.
			if (imageWidth != 1 && (imageWidth & (imageWidth - 1)) != 0) {
				int i;
				for (i = 1; (isPow2 ? i * 2 : i) < imageWidth; i *= 2) {
				}
				imageWidth = i;
			}
			if (imageHeight != 1 && (imageHeight & (imageHeight - 1)) != 0) {
				int i;
				for (i = 1; (isPow2 ? i * 2 : i) < imageHeight; i *= 2) {
				}
				imageHeight = i;
			}
		}
		Config config = (bitmap.hasAlpha()) ? Config.ARGB_8888 : Config.RGB_565;
		Bitmap newBitmap = bitmap;
		// A copy is made only when padding is needed. Otherwise the caller's bitmap is uploaded
		// directly and recycled afterwards.
		if(imageWidth != textureWidth || imageHeight != textureHeight){
			int[] pixels = new int[textureHeight * textureWidth];
			bitmap.getPixels(pixels, 0, textureWidth, 0, 0, textureWidth, textureHeight);
			bitmap.recycle();
			newBitmap =
				Bitmap.createBitmap(imageWidth, imageHeight, config);
			newBitmap.setPixels(pixels, 0 /* offset */, textureWidth /* stride */, 0, 0, textureWidth, textureHeight);
		}

        // Upload the bitmap to the bound texture
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, newBitmap, 0);
	    error = gl.glGetError();
	    // An upload error is only logged. The texture id is still stored, so it may name an empty
	    // texture.
	    if(error != GL10.GL_NO_ERROR){	printGLError(error);		}
		newBitmap.recycle();
        
        mTextureId = textureID;
        
        // The counter passes 5 on every sixth load that reaches this point, which triggers a
        // garbage collection and resets the count.
        load_texture_cnt++;
		if (load_texture_cnt > 5) {
			load_texture_cnt = 0;
			System.gc();
		}
	}
	
	public void load(Bitmap bitmap){
		load(bitmap, false);
	}

	/**
	 * Returns null when the stream cannot be opened or decoded. hasBitmapAlpha is refreshed on
	 * every call, including failures.
	 */
	private Bitmap create(String filename, boolean isResource) {
		mFilename = filename;
        sBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		InputStream in = null;
		Bitmap bitmap = null;
		try {
			// Resource files come from the engine's own file reader; other files are read from the
			// app's private files directory.
			if(isResource) {
				in = BigeMain.bigeMain.getAndroidFile().getFileInputStream(filename);
			} else {
				String path = bigeGLSurfaceView.mContext.getFilesDir().toString() + "/" + filename;
				in = new FileInputStream(path);
			}
			bitmap = BitmapFactory.decodeStream(in, null, sBitmapOptions);
		} catch (IOException e) {
			Log.e("bzTexture","open error " + e.getMessage());
		} finally {//无论如何都会关闭掉流：
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e("bzTexture","InputStream.close error: " + e.getMessage());
				}
			}
		}
		hasBitmapAlpha = bitmap != null && bitmap.hasAlpha();

		return bitmap;
	}
	
    /**
     * Sets up a 16 by 8 grid of 128 cells. A cell's index y*16+x is also the character code it
     * holds, so codes 0 to 127 are covered.
     */
    private int FONT_SIZE_WIDTH = 16;
    private int FONT_SIZE_HEIGHT = 8;
    private int FONT_CHARACTER_SIZE = FONT_SIZE_WIDTH * FONT_SIZE_HEIGHT;
    private Point mMaxTextSize = new Point();
    private Point [] mfontSizeList = new Point[FONT_CHARACTER_SIZE];
    private Point [] mfontPosList = new Point[FONT_CHARACTER_SIZE];
    private int GET_FONT_INDEX(int x, int y){ 	return y * FONT_SIZE_WIDTH + x;	}
    public int getFontSizeX(int x, int y){ return mfontSizeList[GET_FONT_INDEX(x, y)].x; }
    public int getFontSizeY(int x, int y){ return mfontSizeList[GET_FONT_INDEX(x, y)].y; }
    public int getFontPosX(int x, int y){ return mfontPosList[GET_FONT_INDEX(x, y)].x; }
    public int getFontPosY(int x, int y){ return mfontPosList[GET_FONT_INDEX(x, y)].y; }
    
    private int mAlignHeight;
    public int getAlignHeight(){ return mAlignHeight; }

	/**
	 * The returned atlas texture has uniform cells of mMaxTextSize, laid out row by row. The
	 * per-character advance and cell height are kept for lookups through the getFont* methods.
	 */
	public Bitmap createFontBitmap(String fontname, int fontSize){
		//----------------------------------------------------------------------------------
		//	ビットマップのグリフ列を1文字列に結合したテクスチャを生成する
		//----------------------------------------------------------------------------------
        Paint paint = new Paint();
        AssetManager am = bigeGLSurfaceView.mContext.getResources().getAssets();
        Typeface tf = null;
        if(fontname.equals("")){
	        tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        }
        else {
	        tf = Typeface.createFromAsset(am, fontname);
        }
	    paint.setTypeface(tf);
        paint.setTextSize(fontSize);
        paint.setARGB(0xff,0xff,0xff,0xff);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);

        Rect[] fontRectList = new Rect[FONT_CHARACTER_SIZE];
        Point maxTextSize = new Point();
        Rect rect = new Rect();
        for( int y = 0; y < FONT_SIZE_HEIGHT; y++ ){
	        for( int x = 0; x < FONT_SIZE_WIDTH; x++ ){
		        //	文字を取得する
		        int c = GET_FONT_INDEX( x, y );
		        char checkChar = (char)c;
		        // For each code, the first pass stores the advance width (measureText) and the
		        // glyph bounds. It also tracks the largest glyph bounds seen.
		        paint.getTextBounds("" + checkChar, 0, 1, rect);
		        mfontSizeList[c] = new Point();
		        mfontSizeList[c].x = (int)paint.measureText("" + checkChar);
		        mfontSizeList[c].y = rect.height();

				fontRectList[c] = new Rect();
				fontRectList[c].left = rect.left;
				fontRectList[c].top = rect.top;
				fontRectList[c].right = rect.right;
				fontRectList[c].bottom = rect.bottom;
				
				if( rect.width() > maxTextSize.x ){
					maxTextSize.x = rect.width();
				}
				if( rect.height() > maxTextSize.y ){
					maxTextSize.y = rect.height();
				}
			}
		}
		
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// Cell height is replaced by the font's line height, and ascent is negative. For example,
		// ascent -20, descent 5 and leading 0 give 25, then 26 after the extra pixel below.
		maxTextSize.y = ((fontMetrics.leading-fontMetrics.ascent)+fontMetrics.descent);

		// The value stays negative, and callers get it via getAlignHeight.
		mAlignHeight = fontMetrics.ascent;
        
        //	余裕を見た1文字サイズを算出する
		maxTextSize.x += 1;
		maxTextSize.y += 1;
		
		for( int y = 0; y < FONT_SIZE_HEIGHT; y++ ){
	        for( int x = 0; x < FONT_SIZE_WIDTH; x++ ){
		        //	文字を取得する
		        int c = GET_FONT_INDEX( x, y );
		        
		        //	文字座標を保存
		        mfontPosList[c] = new Point();
		        // A cell's top-left corner is its grid position times the cell size. For example,
		        // with 15-pixel cells, column 3 starts at x=45.
		        mfontPosList[c].x = maxTextSize.x * x;
		        mfontPosList[c].y = maxTextSize.y * y;
		        
		        // All characters share one height, the cell height minus the spacing pixel added
		        // above.
		        mfontSizeList[c].y = maxTextSize.y-1;
			}
		}
			
		// The atlas size is rounded up to powers of two. For example, 15x26 cells give 240x208,
		// which becomes 256x256.
		int width = maxTextSize.x * FONT_SIZE_WIDTH;
		int height = maxTextSize.y * FONT_SIZE_HEIGHT;
		{
			boolean isPow2 = false;
			// Calculate the power of two textureWidth and textureHeight, greater than or equal to current Bitmap width and height.
			if (width != 1 && (width & (width - 1)) != 0) {
				int i;
				for (i = 1; (isPow2 ? i * 2 : i) < width; i *= 2) {
				}
				width = i;
			}
			if (height != 1 && (height & (height - 1)) != 0) {
				int i;
				for (i = 1; (isPow2 ? i * 2 : i) < height; i *= 2) {
				}
				height = i;
			}
		}
		Bitmap paintBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		// 新しいBitmapオブジェクトが作成された
		Canvas canvas = new Canvas(paintBitmap);
		
		for( int y = 0; y < FONT_SIZE_HEIGHT; y++ ){
	        for( int x = 0; x < FONT_SIZE_WIDTH; x++ ){
		        //	座標を取得する
		        int c = GET_FONT_INDEX( x, y );
		        // Control codes below the space character are left blank; their sizes and
		        // positions are still recorded.
		        if( c < ' ' || c > 127 ){
			        continue;
		        }
		        
		        Point drawPos = new Point();
		        drawPos.x = mfontPosList[c].x;
		        // drawText takes a baseline, so the cell top is shifted down by the negated ascent
		        // plus leading. This places the glyph fully inside its cell.
		        drawPos.y = mfontPosList[c].y - (fontMetrics.ascent-fontMetrics.leading);

				canvas.drawText("" + (char)c, drawPos.x, drawPos.y, paint);
			}
		}

        //	Bitmap化
		Bitmap bitmap = Bitmap.createBitmap(paintBitmap, 0, 0,paintBitmap.getWidth(), paintBitmap.getHeight());
		paintBitmap.recycle();
		
		//	格納
		mMaxTextSize = maxTextSize;
	    
        return bitmap;
	}
	
	//////////////////////////////////////////////////////////////////////
	//	ビットマップ背景を生成する
	//////////////////////////////////////////////////////////////////////
	public Bitmap createBitmap( int width, int height ){
		imageWidth = width;
		textureWidth = width;
		imageHeight = height;
		textureHeight = height;
		{
			boolean isPow2 = false;
			// Calculate the power of two textureWidth and textureHeight, greater than or equal to current Bitmap width and height.
			if (imageWidth != 1 && (imageWidth & (imageWidth - 1)) != 0) {
				int i;
				for (i = 1; (isPow2 ? i * 2 : i) < imageWidth; i *= 2) {
				}
				imageWidth = i;
			}
			if (imageHeight != 1 && (imageHeight & (imageHeight - 1)) != 0) {
				int i;
				for (i = 1; (isPow2 ? i * 2 : i) < imageHeight; i *= 2) {
				}
				imageHeight = i;
			}
		}
		Bitmap paintBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);
		Bitmap bitmap = Bitmap.createBitmap(paintBitmap, 0, 0,paintBitmap.getWidth(), paintBitmap.getHeight());
		paintBitmap.recycle();
		return bitmap;
	}
	
	private final int ALIGN_LEFT = 0;
	private final int ALIGN_CENTER = 1;
	private final int ALIGN_RIGHT = 2;
	private final int ALIGN_TOP = 0;
	private final int ALIGN_MIDDLE = 16;
	private final int ALIGN_BOTTOM = 32;
    /**
     * Splits the message at newlines, then cuts each line into pieces that fit within width
     * pixels. breakText returns how many characters fit. A line that is empty, or too narrow for
     * its first character, adds nothing more.
     */
    private List<String> spliceText(Paint paint, String msg, int width){
    	String[] msgs = msg.split("\n");
    	List<String> msgs2 = new ArrayList<String>();
    	
    	for(int i=0; i<msgs.length; i++){
    		String line = msgs[i];
    		while(true){
    			int end = paint.breakText(line, true, width, null);
    			if(end <= 0) break;
    			msgs2.add(line.substring(0, end));
    			line = line.substring(end);
    		}
    	}
    	
		return msgs2;
    }
    /**
     * Renders the message into a texture of the given size, which is not padded before the upload,
     * and wraps it at textureSizeX. The align value mixes horizontal bits (1 and 2) with vertical
     * bits (16 and 32).
     */
    public void initText(String fontname, int fontSize, String msg, int textureSizeX, int textureSizeY, int align){
        AssetManager am = bigeGLSurfaceView.mContext.getResources().getAssets();
        Typeface tf = null;
        if(fontname.equals("")){
	        tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        }
        else {
        	// An asset font that cannot be loaded falls back to the default bold face instead of
        	// failing.
        	try{
        		tf = Typeface.createFromAsset(am, fontname);
        	}catch(Exception ee){
        		ee.printStackTrace();
	        	tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        	}
        }

        int x = 0;
        int y = 0;

		Bitmap paintBitmap = Bitmap.createBitmap(textureSizeX, textureSizeY, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(paintBitmap);
		
		TextPaint tp = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        tp.setColor(0xffffffff);
        tp.setTypeface(tf);
        tp.setTextSize(fontSize);
        Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
        // The horizontal bits are tested in the order shown. If none match, the layout keeps
        // ALIGN_NORMAL, and x stays 0 because StaticLayout does the horizontal placement.
        if((align & ALIGN_LEFT) != 0){
        	layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
        } else if((align & ALIGN_RIGHT) != 0){
        	layoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if((align & ALIGN_CENTER) != 0){
        	layoutAlignment = Layout.Alignment.ALIGN_CENTER;
        }

        StaticLayout sl = new StaticLayout(msg, tp, textureSizeX, layoutAlignment, 1.f, 0.0f, false);
        // Vertical placement moves the whole layout. For example, a 128-pixel texture with 40
        // pixels of text gives y=44 for middle and y=88 for bottom. Text taller than the texture
        // gives a negative offset and is clipped.
        if((align & ALIGN_TOP) != 0){
        	y = 0;
        } else if((align & ALIGN_MIDDLE) != 0){
        	y = (textureSizeY - sl.getHeight()) / 2;
        } else if((align & ALIGN_BOTTOM) != 0){
        	y = textureSizeY - sl.getHeight();
        }
        canvas.translate( x, y );
        sl.draw(canvas);

		Bitmap bitmap = Bitmap.createBitmap(paintBitmap, 0, 0,paintBitmap.getWidth(), paintBitmap.getHeight());
		paintBitmap.recycle();
	    
        load(bitmap);
        return;
	}

	/**
	 * Creates a texture, and a framebuffer that draws into it, for off-screen rendering. Whatever
	 * framebuffer was bound beforehand is bound again after the completeness check.
	 */
	public void initRenderTexture(int w, int h)
	{
		mFilename = "renderTexture";
		// Cleared first, so that if load fails early the id stays 0.
		mTextureId = 0;
		
        EGL10 egl = (EGL10) EGLContext.getEGL();
	    GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
	    gl.glGetError();
	    
	    GL11ExtensionPack gl11ep = (GL11ExtensionPack)gl;
	    int[] oldFBO = new int[1];
	    // The current binding is saved so that binding the new framebuffer below does not change
	    // where later drawing goes.
	    gl11ep.glGetIntegerv(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES, oldFBO, 0);
	    int error = gl.glGetError();
		if(error != GL10.GL_NO_ERROR){	Log.e("bzTexture","0"); printGLError(error);		return;	}
		
		int ww = 8;
		int hh = 8;
		// Both sides start at 8 and double together until each covers its request, so the texture
		// is always square. For example, 300x100 gives 512x512.
		while(ww < w || hh < h) {
			ww*=2;
			hh*=2;
		}

		Bitmap data = Bitmap.createBitmap(ww, hh, Config.ARGB_8888);
		
        // load generates and binds the texture, sets mTextureId and recycles data.
        load(data);
        
        int[] newFBO = new int[1];
        gl11ep.glGenFramebuffersOES(1, newFBO, 0);
		error = gl.glGetError();
		if(error != GL10.GL_NO_ERROR){	Log.e("bzTexture","1"); printGLError(error);		return;	}
		// Stored as soon as it is generated, so getFramebufferId is non-zero even if a later step
		// fails.
		mFramebufferId = newFBO[0];
        
        gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, newFBO[0]);
		error = gl.glGetError();
		if(error != GL10.GL_NO_ERROR){	Log.e("bzTexture","2"); printGLError(error);		return;	}
        
        gl11ep.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, mTextureId, 0);
        // An incomplete framebuffer is logged with its status code, and the previous binding is
        // restored before returning.
        int check = gl11ep.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
        if(check != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES){
        	Log.e("bzTexture","3");
        	Log.e("bzTexture","glCheckFramebufferStatusOES" + check);
        	gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, oldFBO[0]);
        	return;
        }
        
        gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, oldFBO[0]);
		error = gl.glGetError();
		if(error != GL10.GL_NO_ERROR){	Log.e("bzTexture","4"); printGLError(error);		return;	}
	}
}
