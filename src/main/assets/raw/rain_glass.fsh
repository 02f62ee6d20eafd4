precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float time;
uniform float speed; // ## 0.0, 1.0, 0.06
uniform float speed2; // ## 0.0, 1.0, 0.04
uniform float rain_width; // ## 0.05, 1.0, 0.3

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = textureCoordinate;
    // drops slide down the glass, one per cell
    vec2 cellUv = uv * vec2(24.0, 6.0);
    cellUv.y += time * speed * 60.0;
    vec2 id = floor(cellUv);
    vec2 f = fract(cellUv) - 0.5;
    float r = rand(id);
    float drop = 1.0 - smoothstep(0.0, max(rain_width, 0.05) * 0.5, length((f - vec2(r - 0.5, 0.0) * 0.6) * vec2(1.0, 2.0)));
    vec3 wet = texture2D(inputImageTexture2, fract(uv * 2.0 + vec2(0.0, time * speed2))).rgb;
    vec2 offset = drop * f * 0.05 + (wet.rg - 0.5) * 0.01;
    vec4 color = texture2D(inputImageTexture, clamp(uv + offset, 0.0, 1.0));
    gl_FragColor = vec4(color.rgb + drop * 0.05, color.a);
}
