// Stand-in for the maker's library's RoundedCornerImageTransformation: crops a bitmap round.
package com.zoho.android.zmlpagebuilder.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedCornerImageTransformation implements Transformation {
    private final boolean isCircle;

    public RoundedCornerImageTransformation(boolean isCircle) {
        this.isCircle = isCircle;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        float radius = Math.min(width, height) / (isCircle ? 2f : 8f);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "rounded(circle=" + isCircle + ")";
    }
}
