precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float enableBlending; // ## 0.0, 1.0, 1.0
uniform float enableRadial; // ## 0.0, 1.0, 0.0
uniform float enableReflect; // ## 0.0, 1.0, 1.0
uniform float enableOffsetOff; // ## 0.0, 1.0, 0.0

void main() {
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec2 offset = vec2(sin(uv.y * 25.0 + time * 3.0), 0.0) * 0.01;
    if (enableRadial > 0.5) {
        vec2 d = uv - 0.5;
        offset = d * sin(length(d) * 30.0 - time * 4.0) * 0.03;
    }
    if (enableOffsetOff > 0.5) {
        offset = vec2(0.0);
    }
    vec2 q = uv + offset;
    if (enableReflect > 0.5) {
        q = 1.0 - abs(1.0 - abs(q));
    }
    vec4 wave = texture2D(inputImageTexture, q);
    gl_FragColor = enableBlending > 0.5 ? mix(color, wave, 0.5) : wave;
}
