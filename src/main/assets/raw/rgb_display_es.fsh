precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 resolution;

// the picture as seen on the red, green and blue stripes of a display
void main() {
    vec2 px = textureCoordinate * resolution;
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float column = mod(floor(px.x), 3.0);
    vec3 mask = vec3(0.3);
    if (column < 0.5) {
        mask.r = 1.0;
    } else if (column < 1.5) {
        mask.g = 1.0;
    } else {
        mask.b = 1.0;
    }
    if (mod(floor(px.y), 3.0) < 0.5) {
        mask *= 0.7;
    }
    gl_FragColor = vec4(clamp(color.rgb * mask * 1.6, 0.0, 1.0), color.a);
}
