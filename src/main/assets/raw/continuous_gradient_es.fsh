precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float strength;

void main() {
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    // a colour gradient sweeps across, screened over the picture
    vec3 gradient = 0.5 + 0.5 * cos(6.2832 * ((uv.x + uv.y) * 0.5 + time * 0.1) + vec3(0.0, 2.1, 4.2));
    vec3 screened = 1.0 - (1.0 - color.rgb) * (1.0 - gradient);
    gl_FragColor = vec4(mix(color.rgb, screened, strength), color.a);
}
