precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float uv1; // ## 0.0, 1.0, 0.5
uniform float uv2; // ## 1.0, 8.0, 2.0

void main() {
    // uv2 mirrored copies across each axis, centred on uv1
    vec2 p = (textureCoordinate - 0.5) * uv2 + uv1;
    p = 1.0 - abs(mod(p, 2.0) - 1.0);
    gl_FragColor = texture2D(inputImageTexture, p);
}
