precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float violence; // ## 0.0, 0.1, 0.01
uniform float levelOfExtreme; // ## 1.0, 20.0, 3.2

void main() {
    vec2 uv = textureCoordinate;
    uv.x += sin(uv.y * levelOfExtreme * 6.2832 + time * 4.0) * violence;
    uv.y += cos(uv.x * levelOfExtreme * 6.2832 + time * 3.0) * violence * 0.5;
    gl_FragColor = texture2D(inputImageTexture, clamp(uv, 0.0, 1.0));
}
