precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float color; // ## 0.0, 1.0, 1.0
uniform bool enableWhiteline;

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = textureCoordinate;
    uv.x += sin(uv.y * 50.0 + time * 2.0) * 0.002;
    vec4 base = texture2D(inputImageTexture, uv);
    float gray = dot(base.rgb, vec3(0.299, 0.587, 0.114));
    vec3 result = mix(vec3(gray), base.rgb, color);
    result *= 0.9 + 0.1 * rand(vec2(floor(uv.y * 200.0), floor(time * 24.0)));
    if (enableWhiteline) {
        float lineY = fract(time * 0.3);
        result = mix(result, vec3(1.0), (1.0 - smoothstep(0.0, 0.004, abs(uv.y - lineY))) * 0.6);
    }
    gl_FragColor = vec4(result, base.a);
}
