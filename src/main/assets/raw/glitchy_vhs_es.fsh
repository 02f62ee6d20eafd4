precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float time;
uniform float color; // ## 0.0, 1.0, 0.3
uniform float glitchy; // ## 0.0, 1.0, 0.3
uniform float speed; // ## 0.0, 5.0, 2.0

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = textureCoordinate;
    float t = time * speed;
    float line = floor(uv.y * 120.0);
    float noise = texture2D(inputImageTexture2, vec2(fract(line / 120.0 + t * 0.1), fract(t * 0.05))).r;
    float jump = step(1.0 - glitchy * 0.3, rand(vec2(line, floor(t * 10.0))));
    uv.x = fract(uv.x + (noise + rand(vec2(line, t)) - 1.0) * 0.05 * jump);
    float split = 0.008 * color;
    vec4 base = texture2D(inputImageTexture, uv);
    vec3 result = vec3(texture2D(inputImageTexture, uv + vec2(split, 0.0)).r,
                       base.g,
                       texture2D(inputImageTexture, uv - vec2(split, 0.0)).b);
    result += (rand(uv * 300.0 + t) - 0.5) * 0.08 * glitchy;
    gl_FragColor = vec4(result, base.a);
}
