precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float offsetStrength; // ## -1.0, 1.0, -0.03
uniform float var1; // ## 0.0, 1.0, 0.2
uniform float shiftR; // ## -0.1, 0.1, 0.0
uniform float shiftG; // ## -0.1, 0.1, 0.0
uniform float shiftB; // ## -0.1, 0.1, 0.0
uniform bool manualMode;
uniform bool enableNoise;

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = textureCoordinate;
    vec3 shift = vec3(offsetStrength, 0.0, -offsetStrength) * 0.05;
    if (manualMode) {
        shift = vec3(shiftR, shiftG, shiftB);
    }
    vec4 base = texture2D(inputImageTexture, uv);
    vec3 color = vec3(texture2D(inputImageTexture, uv + vec2(shift.r, 0.0)).r,
                      texture2D(inputImageTexture, uv + vec2(shift.g, 0.0)).g,
                      texture2D(inputImageTexture, uv + vec2(shift.b, 0.0)).b);
    if (enableNoise) {
        color += (rand(uv * 400.0 + fract(time)) - 0.5) * var1 * 0.2;
    }
    gl_FragColor = vec4(color, base.a);
}
