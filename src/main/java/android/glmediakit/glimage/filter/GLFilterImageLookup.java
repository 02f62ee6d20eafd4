/*
 * Supplies its parent with a shader that grades colour through a lookup image read as the second
 * input, and names that image by resource id at construction; all drawing comes from the parent
 * classes.
 */
package android.glmediakit.glimage.filter;

import android.content.Context;
import android.glmediakit.glimage.GLFrameSecondImage;

/**
 * Colour grade through a lookup table image: 512x512, an 8x8 grid of 64x64 tiles. Blue picks the
 * tile, red the column and green the row inside it; neighbouring blue tiles are blended.
 */
public class GLFilterImageLookup extends GLFrameSecondImage {
    /**
     * Worked example: blue 0.5 gives blueColor 31.5. Tile 31 is row floor(31/8) = 3, column 31 -
     * 24 = 7, and tile 32 is row 4, column 0, and the two are mixed half and half. Adding half a
     * texel (0.5/512) and narrowing the span by one texel makes red or green of 0 and 1 land on
     * the centres of a tile's first and last texels, not on its edges. Alpha comes from the input.
     */
    private static final String LOOKUP_FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "void main() {\n" +
                    "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    float blueColor = textureColor.b * 63.0;\n" +
                    "    vec2 quad1;\n" +
                    "    quad1.y = floor(floor(blueColor) / 8.0);\n" +
                    "    quad1.x = floor(blueColor) - (quad1.y * 8.0);\n" +
                    "    vec2 quad2;\n" +
                    "    quad2.y = floor(ceil(blueColor) / 8.0);\n" +
                    "    quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n" +
                    "    vec2 texPos1;\n" +
                    "    texPos1.x = (quad1.x * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.r);\n" +
                    "    texPos1.y = (quad1.y * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.g);\n" +
                    "    vec2 texPos2;\n" +
                    "    texPos2.x = (quad2.x * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.r);\n" +
                    "    texPos2.y = (quad2.y * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.g);\n" +
                    "    vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
                    "    vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
                    "    vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
                    "    gl_FragColor = vec4(newColor.rgb, textureColor.a);\n" +
                    "}\n";

    public GLFilterImageLookup(Context context, int resId) {
        super(context, LOOKUP_FRAGMENT_SHADER);
        setImageResource(resId);
    }
}
