precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

// first pass: blends in its own previous output, slightly zoomed, so trails spread outward
void main() {
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec4 previous = texture2D(inputImageTexture2, (uv - 0.5) * 0.98 + 0.5);
    gl_FragColor = vec4(mix(color.rgb, previous.rgb, 0.4), color.a);
}
