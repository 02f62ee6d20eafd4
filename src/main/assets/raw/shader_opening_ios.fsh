precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 resolution;
uniform float progress;

// a circle opens from the centre as progress runs from 0 to 1
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec2 p = (textureCoordinate - 0.5) * vec2(1.0, resolution.y / max(resolution.x, 1.0));
    float radius = progress * 1.2;
    float mask = 1.0 - smoothstep(radius - 0.02, radius, length(p));
    gl_FragColor = vec4(color.rgb * mask, color.a);
}
