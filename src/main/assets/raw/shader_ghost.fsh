precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float progress;
uniform float START_MIX_ALPHA; // ## 0.0, 1.0, 0.3
uniform float MAX_SCALE; // ## 1.0, 4.0, 2.0
uniform float MAX_MIX_ALPHA; // ## 0.0, 1.0, 0.5

void main() {
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    // a copy grows from the centre and fades out as progress runs to 1
    float scale = 1.0 + (MAX_SCALE - 1.0) * progress;
    vec4 ghost = texture2D(inputImageTexture, (uv - 0.5) / scale + 0.5);
    float alpha = mix(START_MIX_ALPHA, MAX_MIX_ALPHA, progress) * (1.0 - progress);
    gl_FragColor = mix(color, ghost, alpha);
}
