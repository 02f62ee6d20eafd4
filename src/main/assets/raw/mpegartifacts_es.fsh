precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float time;
uniform vec2 resolution;

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = textureCoordinate;
    vec2 blockSize = 16.0 / max(resolution, vec2(1.0));
    vec2 block = floor(uv / blockSize);
    float t = floor(time * 8.0);
    float noise = texture2D(inputImageTexture2, fract(block / 64.0 + vec2(t * 0.07, t * 0.03))).r;
    vec4 color = texture2D(inputImageTexture, uv);
    // a few macroblocks freeze on one smeared, coarsely quantised colour
    if (rand(block + t) * noise < 0.04) {
        vec2 source = (block + vec2(rand(block.yx + t), 0.5)) * blockSize;
        color = texture2D(inputImageTexture, source);
        color.rgb = floor(color.rgb * 6.0 + 0.5) / 6.0;
    }
    gl_FragColor = color;
}
