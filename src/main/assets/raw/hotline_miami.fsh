precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float distortion_width; // ## 0.0, 0.1, 0.0
uniform float distortion_height; // ## 0.0, 0.1, 0.0
uniform float speed; // ## 0.0, 20.0, 10.0

void main() {
    vec2 uv = textureCoordinate;
    uv.x += sin(uv.y * 20.0 + time * speed) * distortion_width;
    uv.y += cos(uv.x * 20.0 + time * speed) * distortion_height;
    vec4 color = texture2D(inputImageTexture, clamp(uv, 0.0, 1.0));
    // neon tint cycling over the picture
    vec3 tint = 0.5 + 0.5 * cos(time * speed * 0.1 + uv.xyx * 2.0 + vec3(0.0, 2.0, 4.0));
    gl_FragColor = vec4(mix(color.rgb, color.rgb * tint * 1.4, 0.5), color.a);
}
