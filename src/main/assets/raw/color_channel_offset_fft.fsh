precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float offset_r; // ## -0.02, 0.02, 0.0
uniform float offset_g; // ## -0.02, 0.02, 0.0
uniform float offset_b; // ## -0.02, 0.02, 0.0
uniform float customIntensity; // ## 0.0, 100.0, 50.0
uniform bool useGroovoWave;
uniform bool useFFT;

void main() {
    vec2 uv = textureCoordinate;
    float amount = 1.0;
    if (useGroovoWave) {
        amount = 1.0 + 0.5 * sin(time * customIntensity * 0.1);
    }
    if (useFFT) {
        amount *= customIntensity / 50.0;
    }
    vec4 base = texture2D(inputImageTexture, uv);
    gl_FragColor = vec4(texture2D(inputImageTexture, uv + vec2(offset_r * amount, 0.0)).r,
                        texture2D(inputImageTexture, uv + vec2(offset_g * amount, 0.0)).g,
                        texture2D(inputImageTexture, uv + vec2(offset_b * amount, 0.0)).b,
                        base.a);
}
