precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 resolution;
uniform float intensity; // ## 1.0, 20.0, 5.0

void main() {
    vec2 res = max(resolution, vec2(1.0));
    float size = max(intensity * 2.0, 1.0);
    vec2 uv = (floor(textureCoordinate * res / size) + 0.5) * size / res;
    gl_FragColor = texture2D(inputImageTexture, uv);
}
