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
    float t = floor(time * 20.0);
    float row = floor(uv.y * 60.0);
    vec4 noise = texture2D(inputImageTexture2, vec2(fract(uv.y * 0.5 + t * 0.031), fract(t * 0.017)));
    float torn = step(0.97, rand(vec2(row, t)));
    uv.x = fract(uv.x + (noise.r + rand(vec2(t, row)) - 1.0) * 0.06 * torn);
    vec4 color = texture2D(inputImageTexture, uv);
    color.rgb = mix(color.rgb, color.gbr, torn * 0.5);
    color.rgb *= 0.95 + 0.05 * sin(uv.y * resolution.y * 1.5);
    gl_FragColor = color;
}
