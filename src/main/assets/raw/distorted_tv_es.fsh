precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float vertMovementOpt; // ## 0.0, 1.0, 0.0
uniform float bottomStaticOpt; // ## 0.0, 1.0, 0.3
uniform float rgbOffsetOpt; // ## 0.0, 1.0, 0.25
uniform float horzFuzzOpt; // ## 0.0, 1.0, 0.3

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = textureCoordinate;
    // the picture rolls vertically
    uv.y = fract(uv.y + time * vertMovementOpt);
    uv.x += (rand(vec2(floor(uv.y * 300.0), time)) - 0.5) * 0.01 * horzFuzzOpt;
    float offset = 0.01 * rgbOffsetOpt;
    vec4 base = texture2D(inputImageTexture, uv);
    vec3 color = vec3(texture2D(inputImageTexture, uv + vec2(offset, 0.0)).r,
                      base.g,
                      texture2D(inputImageTexture, uv - vec2(offset, 0.0)).b);
    // static along the bottom of the picture
    float staticNoise = rand(uv * 500.0 + time);
    float band = (1.0 - smoothstep(0.0, 0.15, textureCoordinate.y)) * bottomStaticOpt;
    color = mix(color, vec3(staticNoise), band);
    gl_FragColor = vec4(color, base.a);
}
