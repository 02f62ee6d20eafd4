precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float time;
uniform float intensity; // ## 0.0, 0.2, 0.0
uniform float keep_color; // ## 0.0, 1.0, 1.0
uniform float fixed_time; // ## 1.0, 30.0, 6.0
uniform float intensity2; // ## 0.0, 0.2, 0.05
uniform float rgb_r; // ## 0.0, 4.0, 2.0
uniform float rgb_g; // ## 0.0, 4.0, 0.2
uniform float rgb_b; // ## 0.0, 4.0, 0.2

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = textureCoordinate;
    // the slices change fixed_time times a second
    float t = floor(time * fixed_time);
    float slice = floor(uv.y * 16.0);
    float noise = texture2D(inputImageTexture2, vec2(slice / 16.0, fract(t * 0.13))).r;
    float shift = noise + rand(vec2(slice, t)) - 1.0;
    uv.x = fract(uv.x + shift * intensity);
    float split = intensity2 * intensity * 10.0;
    vec4 color = texture2D(inputImageTexture, uv);
    float r = texture2D(inputImageTexture, uv + vec2(split * rgb_r, 0.0)).r;
    float g = texture2D(inputImageTexture, uv + vec2(split * rgb_g, 0.0)).g;
    float b = texture2D(inputImageTexture, uv - vec2(split * rgb_b, 0.0)).b;
    vec3 sliced = vec3(r, g, b);
    float gray = dot(sliced, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(mix(vec3(gray), sliced, keep_color), color.a);
}
