precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float glitchMinimizer; // ## 1.0, 20.0, 9.0

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = textureCoordinate;
    float t = floor(time * 15.0);
    float band = floor(uv.y * 30.0);
    vec4 color = texture2D(inputImageTexture, uv);
    // about one band in glitchMinimizer is torn sideways
    if (rand(vec2(band, t)) > 1.0 - 1.0 / max(glitchMinimizer, 1.0)) {
        uv.x = fract(uv.x + (rand(vec2(t, band)) - 0.5) * 0.2);
        color = vec4(texture2D(inputImageTexture, uv + vec2(0.01, 0.0)).r,
                     texture2D(inputImageTexture, uv).g,
                     texture2D(inputImageTexture, uv - vec2(0.01, 0.0)).b,
                     color.a);
    }
    gl_FragColor = color;
}
