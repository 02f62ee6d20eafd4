precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

// second pass: the picture divided by its background (from the first pass), so the paper turns white
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 background = texture2D(inputImageTexture2, textureCoordinate).rgb;
    vec3 cleaned = clamp(color.rgb / max(background, vec3(0.05)), 0.0, 1.0);
    cleaned = clamp((cleaned - 0.5) * 1.3 + 0.5, 0.0, 1.0);
    gl_FragColor = vec4(cleaned, color.a);
}
