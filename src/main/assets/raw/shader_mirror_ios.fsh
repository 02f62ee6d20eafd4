precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float var1; // ## 0.0, 1.0, 1.0

void main() {
    vec2 uv = textureCoordinate;
    // the left half is mirrored onto the right while var1 is on
    if (var1 > 0.5 && uv.x > 0.5) {
        uv.x = 1.0 - uv.x;
    }
    gl_FragColor = texture2D(inputImageTexture, uv);
}
