precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float jitter; // ## 0.0, 1.0, 0.15
uniform float noise; // ## 0.0, 1.0, 0.04

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = textureCoordinate;
    float line = floor(uv.y * 200.0);
    uv.x += (rand(vec2(line, floor(time * 30.0))) - 0.5) * 0.02 * jitter;
    // a tracking band drifts up the picture
    float band = fract(time * 0.5);
    uv.x += (1.0 - smoothstep(0.0, 0.03, abs(uv.y - band))) * 0.03 * jitter;
    vec4 color = texture2D(inputImageTexture, uv);
    color.rgb += (rand(uv * 400.0 + time) - 0.5) * noise;
    gl_FragColor = color;
}
