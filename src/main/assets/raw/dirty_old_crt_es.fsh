precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float time;
uniform vec2 resolution;
uniform float scanLine; // ## 0.0, 0.05, 0.01
uniform float dirty; // ## 0.0, 1.0, 0.0
uniform float uVignette; // ## 0.0, 1.0, 0.0
uniform float scan_gap; // ## 1.0, 20.0, 6.0
uniform float scan_speed; // ## 0.0, 5.0, 1.0
uniform float scan_param; // ## 1.0, 10.0, 4.0

void main() {
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    // a dark line scan_gap / scan_param pixels thick every scan_gap pixels, scrolling
    float y = uv.y * resolution.y + time * scan_speed * 30.0;
    float gap = max(scan_gap, 1.0);
    float inLine = step(mod(y, gap), max(gap / max(scan_param, 1.0), 1.0));
    color.rgb *= 1.0 - clamp(scanLine * 20.0, 0.0, 0.8) * inLine;
    vec3 dirt = texture2D(inputImageTexture2, uv * 4.0 + vec2(0.0, time * 0.1)).rgb;
    color.rgb = mix(color.rgb, color.rgb * dirt * 2.0, dirty);
    float vignette = 1.0 - smoothstep(0.3, 0.8, length(uv - 0.5));
    color.rgb *= mix(1.0, vignette, uVignette);
    gl_FragColor = color;
}
