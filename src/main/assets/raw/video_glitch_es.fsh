precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float color; // ## 0.0, 1.0, 1.0
uniform float glitchy; // ## 0.0, 1.0, 0.5

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = textureCoordinate;
    float t = floor(time * 12.0);
    vec2 block = floor(uv * vec2(8.0, 24.0));
    if (rand(block + t) < glitchy * 0.3) {
        uv.x = fract(uv.x + (rand(block.yx + t) - 0.5) * 0.1 * glitchy);
    }
    float split = 0.01 * glitchy;
    vec4 base = texture2D(inputImageTexture, uv);
    vec3 glitched = vec3(texture2D(inputImageTexture, uv + vec2(split, 0.0)).r,
                         base.g,
                         texture2D(inputImageTexture, uv - vec2(split, 0.0)).b);
    float gray = dot(glitched, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(mix(vec3(gray), glitched, color), base.a);
}
