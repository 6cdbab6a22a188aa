package com.torbedor.iReader.bookshelf.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;

/**
 * Each method returns a new instance, so a caller may change the result without affecting other
 * callers.
 */
public class DrawableFactory {

    /**
     * 生成四个角半径各自指定、无描边的圆角矩形Drawable。
     * @param topLeft    左上圆角值
     * @param topRight   右上圆角值
     * @param bottomRight 右下圆角值
     * @param bottomLeft 左下圆角值
     * @param color 里面背景颜色
     * @return 返回对应的Drawable
     */
    public static Drawable createRoundedRectDrawable(float topLeft, float topRight, float bottomRight, float bottomLeft, @ColorInt int color) {
        // Horizontal and vertical radius are the same per corner, giving circular corners. For
        // example, topLeft 8 starts the array with {8, 8}.
        float[] radii = new float[]{
                topLeft, topLeft,  // Top left radius in px
                topRight, topRight,  // Top right radius in px
                bottomRight, bottomRight,  // Bottom right radius in px
                bottomLeft, bottomLeft  // Bottom left radius in px
        };
        return createDrawableFromRadii(radii, color);
    }

    /**
     * 根据长度为8的圆角半径数组生成无描边的圆角矩形Drawable。
     * 数组按左上、右上、右下、左下的顺序排列，每个角依次为水平与垂直方向的半径值。
     * @param radii 长度为8的圆角半径数组
     * @param colorInner 正面的填充颜色
     * @return 返回对应的Drawable
     */
    public static Drawable createDrawableFromRadii(float[] radii, @ColorInt int colorInner) {
        // A stroke width of 0 and a stroke color of 0, which is fully transparent, leave only the
        // fill.
        return createGradientDrawable(0, 0, radii, colorInner);
    }


    /**
     * 生成带描边、四个角半径各自指定的圆角矩形Drawable。
     * @param storkeWidth 描边像素宽度，注意值都要以px为单位
     * @param strokeColor 描边颜色
     * @param topLeft 左上圆角值
     * @param topRight 右上圆角值
     * @param bottomRight 右下圆角值
     * @param bottomLeft 左下圆角值
     * @param colorInner 内部背景颜色
     * @return 返回对应的Drawable
     */
    public static Drawable createStrokedRoundedRectDrawable(int storkeWidth, @ColorInt int strokeColor, float topLeft, float topRight, float bottomRight, float bottomLeft, @ColorInt int colorInner) {
        float[] radii = new float[]{
                topLeft, topLeft,  // Top left radius in px
                topRight, topRight,  // Top right radius in px
                bottomRight, bottomRight,  // Bottom right radius in px
                bottomLeft, bottomLeft  // Bottom left radius in px
        };
        return createGradientDrawable(storkeWidth, strokeColor, radii, colorInner);
    }

    /**
     * 生成带描边和圆角的矩形GradientDrawable。
     * @param storkeWidth 描边像素宽度，注意值都要以px为单位
     * @param strokeColor 描边颜色
     * @param radii 长度为8的数组
     * @param colorInner 内部背景颜色
     * @return 返回对应的Drawable
     */
    public static Drawable createGradientDrawable(int storkeWidth, @ColorInt int strokeColor, float[] radii, @ColorInt int colorInner) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable reads eight entries, an x and y radius per corner, all in px. A shorter
        // array fails.
        shape.setCornerRadii(radii);
        shape.setColor(colorInner);
        shape.setStroke(storkeWidth, strokeColor);
        return shape;
    }


    /**
     * 生成四个角半径相同、带描边的矩形GradientDrawable。
     * @param storkeWidth 描边像素宽度，注意值都要以px为单位
     * @param strokeColor 描边颜色
     * @param colorInner 内部背景颜色
     * @param cornerRadius 统一角度的圆角半径
     * @return 返回对应的Drawable
     */
    public static Drawable createUniformCornerDrawable(int storkeWidth, @ColorInt int strokeColor, float cornerRadius, @ColorInt int colorInner) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // One radius in px applies to all four corners.
        shape.setCornerRadius(cornerRadius);
        shape.setColor(colorInner);
        shape.setStroke(storkeWidth, strokeColor);
        return shape;
    }

    /**
     * 是上面“createUniformCornerDrawable”的无描边简化方法。
     * @param cornerRadius 统一角度的圆角半径
     * @param colorInner 内部背景颜色
     * @return 返回对应的Drawable
     */
    public static Drawable createCornerDrawable(float cornerRadius, @ColorInt int colorInner) {
        return createUniformCornerDrawable(0, 0, cornerRadius, colorInner);
    }

    /**
     * 创建颜色状态列表，启用状态下使用selectedColor，其他状态使用unselectedColor。
     *
     * @param unselectedColor 非启用状态的颜色
     * @param selectedColor 启用状态的颜色
     * @return 返回对应的ColorStateList
     */
    public static ColorStateList createColorStateList(@ColorInt int unselectedColor, @ColorInt int selectedColor) {
        // ColorStateList uses the first state set that matches. The enabled entry must stay before
        // the empty set, because the empty set matches any state. A disabled view gets
        // unselectedColor.
        int[] colors = new int[] {selectedColor, unselectedColor};
        int[][] states = new int[2][];
        states[0] = new int[] {android.R.attr.state_enabled};
        states[1] = new int[] {};
        return new ColorStateList(states, colors);
    }
}
