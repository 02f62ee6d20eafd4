precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float time;
uniform float attr1; // ## 0.0, 1.0, 0.5

void main() {
    vec2 uv = textureCoordinate;
    float line = floor(uv.y * 240.0) / 240.0;
    vec4 noise = texture2D(inputImageTexture2, vec2(fract(time * 0.37), fract(line + time * 0.11)));
    uv.x += (noise.r - 0.5 + sin(line * 80.0 + time * 7.0) * 0.3) * 0.02 * attr1;
    vec4 color = texture2D(inputImageTexture, uv);
    float bleed = texture2D(inputImageTexture, uv + vec2(0.006 * attr1, 0.0)).r;
    color.r = mix(color.r, bleed, 0.5);
    float scan = 0.92 + 0.08 * sin(uv.y * 800.0 + time * 10.0);
    gl_FragColor = vec4(color.rgb * scan, color.a);
}
