precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 resolution;

// first pass: the paper background, a wide blur of the brightness
void main() {
    vec2 uv = textureCoordinate;
    vec2 px = 8.0 / max(resolution, vec2(1.0));
    vec3 sum = vec3(0.0);
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            sum += texture2D(inputImageTexture, uv + vec2(float(x), float(y)) * px).rgb;
        }
    }
    gl_FragColor = vec4(sum / 25.0, 1.0);
}
