precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 resolution;
uniform float strength;

void main() {
    vec2 uv = textureCoordinate;
    vec2 px = 4.0 / max(resolution, vec2(1.0));
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 blur = vec3(0.0);
    for (int x = -1; x <= 1; x++) {
        for (int y = -1; y <= 1; y++) {
            blur += texture2D(inputImageTexture, uv + vec2(float(x), float(y)) * px).rgb;
        }
    }
    blur /= 9.0;
    // bright areas bleed light around them
    vec3 glow = max(blur - 0.5, 0.0) * 2.0;
    gl_FragColor = vec4(color.rgb + glow * strength * 0.8, color.a);
}
