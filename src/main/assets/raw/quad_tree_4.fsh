precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float blockSize; // ## 0.0, 1.0, 0.5

// up to four levels of quad cells; a cell splits further where the picture has detail
void main() {
    vec2 uv = textureCoordinate;
    vec2 cellSize = vec2(0.25 * max(blockSize, 0.05));
    vec2 center = uv;
    for (int i = 0; i < 4; i++) {
        vec2 cell = floor(uv / cellSize);
        center = (cell + 0.5) * cellSize;
        vec3 middle = texture2D(inputImageTexture, center).rgb;
        vec3 corner = texture2D(inputImageTexture, cell * cellSize + cellSize * 0.1).rgb;
        if (distance(middle, corner) < 0.15) {
            break;
        }
        cellSize *= 0.5;
    }
    gl_FragColor = texture2D(inputImageTexture, center);
}
