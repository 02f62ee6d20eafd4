precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float time;
uniform vec2 resolution;
uniform float strength;
uniform float blockCtrl; // ## 0.0, 1.0, 0.05
uniform float blockSize; // ## 1.0, 100.0, 40.0

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = textureCoordinate;
    vec2 block = floor(uv * resolution / max(blockSize, 1.0));
    float t = floor(time * 10.0);
    vec4 noise = texture2D(inputImageTexture2, fract(block / 64.0 + t * 0.13));
    vec4 color = texture2D(inputImageTexture, uv);
    // some blocks jump and swap their channels
    if (rand(block + t) < blockCtrl + strength) {
        vec2 shift = (vec2(rand(block.yx + t), noise.g) - 0.5) * 0.05;
        color = texture2D(inputImageTexture, fract(uv + shift)).brga;
    }
    gl_FragColor = color;
}
