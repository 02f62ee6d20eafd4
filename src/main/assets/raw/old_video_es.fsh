precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float blackAndWhite; // ## 0.0, 1.0, 0.0

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    float gray = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    vec3 sepia = vec3(gray) * vec3(1.07, 0.74, 0.43);
    vec3 result = mix(mix(color.rgb, sepia, 0.6), vec3(gray), blackAndWhite);
    result += (rand(uv * 500.0 + fract(time)) - 0.5) * 0.08;
    result *= 1.0 - smoothstep(0.4, 0.9, length(uv - 0.5));
    result *= 0.95 + 0.05 * sin(time * 20.0);
    gl_FragColor = vec4(result, color.a);
}
