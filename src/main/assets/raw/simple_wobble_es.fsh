precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float wobble; // ## 0.0, 2.0, 1.0

void main() {
    vec2 uv = textureCoordinate;
    uv += vec2(sin(uv.y * 10.0 + time * 3.0), cos(uv.x * 10.0 + time * 2.0)) * 0.005 * wobble;
    gl_FragColor = texture2D(inputImageTexture, clamp(uv, 0.0, 1.0));
}
