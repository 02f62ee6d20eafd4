precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform vec2 resolution;
uniform float snowDepth; // ## 0.0, 4.0, 1.6
uniform float snowSize; // ## 1.0, 40.0, 10.0
uniform float n; // ## 1.0, 5.0, 3.0
uniform float attr_1; // ## 0.0, 1.0, 0.55
uniform float attr_2; // ## 0.0, 2.0, 0.5
uniform float attr_3; // ## 0.0, 2.0, 0.3
uniform float attr_4; // ## 0.0, 2.0, 0.5
uniform float attr_5; // ## 0.0, 1.0, 0.5
uniform float attr_6; // ## 1.0, 10.0, 4.0
uniform float attr_7; // ## -1.0, 1.0, 0.0
uniform float attr_8; // ## 0.0, 4.0, 1.0
uniform float attr_9; // ## 0.0, 0.9, 0.5
uniform bool snowMode;

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

// attr_1 opacity, attr_2 fall speed, attr_3 sway, attr_4 brightness, attr_5 density,
// attr_6 layer spacing, attr_7 wind, attr_8 twinkle speed, attr_9 flake hardness
void main() {
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    if (!snowMode) {
        gl_FragColor = color;
        return;
    }
    float aspect = resolution.y / max(resolution.x, 1.0);
    float snow = 0.0;
    for (int i = 0; i < 5; i++) {
        if (float(i) >= n) {
            break;
        }
        float layer = float(i) + 1.0;
        float cells = snowSize * (1.0 + layer * snowDepth / attr_6);
        vec2 p = uv * vec2(cells, cells * aspect);
        p.y += time * attr_2 * (1.0 + layer * 0.5);
        p.x += sin(time * attr_3 + layer) * attr_3 + time * attr_7;
        vec2 cell = floor(p);
        vec2 f = fract(p) - 0.5;
        float h = rand(cell + layer);
        if (h < attr_5) {
            vec2 center = vec2(rand(cell.yx + layer), rand(cell + layer * 2.0)) - 0.5;
            float d = length(f - center * 0.6);
            float size = 0.08 + 0.12 * h / max(attr_5, 0.01);
            float twinkle = 0.6 + 0.4 * sin(time * attr_8 + h * 6.2832);
            snow += (1.0 - smoothstep(size * attr_9, size, d)) * attr_4 * twinkle;
        }
    }
    color.rgb = mix(color.rgb, vec3(1.0), clamp(snow * attr_1, 0.0, 1.0));
    gl_FragColor = color;
}
